/*
 * Shows a confirmation dialog for closing, built from a custom layout that holds a checkbox. The
 * positive button reads that checkbox and passes its state to the hosting EmulatorActivity's
 * finishWithConfirm. Cancel has no listener, so it only dismisses the dialog.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.veltavia.asgodcns.R;

public class CloseConfirmListener extends DialogFragment implements DialogInterface.OnClickListener
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        LayoutInflater inflater = getActivity().getLayoutInflater();
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.close)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setView(inflater.inflate(R.layout.close_rom_dialog, null))
        .setPositiveButton(R.string.close, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The checkbox belongs to the layout inflated into the AlertDialog, so it is found through
		// the dialog handed to this callback.
		CheckBox removeRom = (CheckBox) ((Dialog)dialog).findViewById(R.id.confirm_on_close);
		EmulatorActivity activity = (EmulatorActivity) getActivity();
        activity.finishWithConfirm(removeRom.isChecked());
	}
}
