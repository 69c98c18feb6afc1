/*
 * Asks the user to confirm a reset. Only the positive button calls resetConsole on the hosting
 * EmulatorActivity; Cancel has no listener and simply dismisses the dialog.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltavia.asgodcns.R;

public class ResetConfirmListener extends DialogFragment implements DialogInterface.OnClickListener
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.reset)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(R.string.confirm_reset)
        .setPositiveButton(R.string.reset, this)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
	}
	
	/**
	 * Only the positive button is wired to this listener, so the value of which needs no check.
	 */
	@Override
    public void onClick(DialogInterface dialog, int which)
	{
        ((EmulatorActivity) getActivity()).resetConsole();
    }
}
