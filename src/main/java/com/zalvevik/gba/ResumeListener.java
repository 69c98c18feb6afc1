/*
 * Presents a non-cancelable dialog that forces a choice between locating a game to load and
 * disconnecting the link. Both buttons route to onClick, which dispatches to the hosting
 * EmulatorActivity.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltavia.asgodcns.R;

public class ResumeListener extends DialogFragment implements DialogInterface.OnClickListener
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot dismiss the dialog, so the user must pick one of
        // the two buttons.
        setCancelable(false);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.link_remote)
		.setMessage(R.string.link_load_rom_message)
		.setPositiveButton(R.string.locate_game, this)
		.setNegativeButton(R.string.link_disconnect, this)
		.create();
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
	{
		EmulatorActivity activity = (EmulatorActivity) getActivity();
        // Both buttons share this listener, so which tells them apart; any other value takes no
        // action.
        switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				activity.openRomBrowser(7, R.string.locate_game_title);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				activity.disconnectLink();
				break;
		}
    }
}
