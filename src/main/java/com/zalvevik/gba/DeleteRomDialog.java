/*
 * Asks for confirmation before deleting a ROM file, with a checkbox for also deleting its saves,
 * and passes both to FileBrowserActivity.deleteRom. The file travels as an absolute path in the
 * fragment arguments so it survives the fragment being recreated; onCreate rebuilds the File
 * before onCreateDialog reads its name.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltavia.asgodcns.R;

import java.io.File;

public class DeleteRomDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private File file;

    public static DeleteRomDialog newInstance(File file) {
        DeleteRomDialog instance = new DeleteRomDialog();
        Bundle args = new Bundle();
        args.putString("file", file.getAbsolutePath());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "file" argument is set only by newInstance; a fragment built directly has none, and
        // new File(null) throws NullPointerException.
        file = new File(getArguments().getString("file"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.delete_rom_dialog, null);
        TextView text = (TextView)view.findViewById(R.id.delete_rom_confirm);
        // The confirmation string is formatted with the bare file name, not the full path.
        text.setText(getResources().getString(R.string.delete_rom_confirm, file.getName()));
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.delete_rom)
            .setView(view)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is looked up on the shown dialog at click time; the cast requires the
        // hosting activity to be a FileBrowserActivity.
        boolean deleteSaves = ((CheckBox)((Dialog)dialog).findViewById(R.id.delete_saves)).isChecked();
        ((FileBrowserActivity)getActivity()).deleteRom(file, deleteSaves);
    }
}
