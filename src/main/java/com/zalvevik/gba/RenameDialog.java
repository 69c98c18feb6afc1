/*
 * Shows a text field for a shortcut name with its text preselected; the target file travels as an
 * absolute path in the fragment arguments and is rebuilt in onCreate, so it survives the fragment
 * being recreated.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.veltavia.asgodcns.R;

import java.io.File;

public class RenameDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private File file;

    public static RenameDialog newInstance(File file) {
        RenameDialog instance = new RenameDialog();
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
        final View view = getActivity().getLayoutInflater().inflate(R.layout.rename_dialog, null);
        ((EditText)view.findViewById(R.id.name)).selectAll();
        // Cancel has a null listener and only dismisses; OK calls onClick below.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.shortcut_name)
            .setView(view)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((EditText)((Dialog)dialog).findViewById(R.id.name)).getText().toString();
        getActivity();
    }
}
