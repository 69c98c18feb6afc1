/*
 * Dialog fragment asking the user to confirm closing everything; it is its own listener for the
 * positive button, which finishes the hosting activity, while cancel only dismisses the dialog.
 */
package com.zalvevik.gba;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltavia.asgodcns.R;

public class CloseAllListener extends android.support.v4.app.DialogFragment implements android.content.DialogInterface.OnClickListener {
    public CloseAllListener() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.close_all).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.confirm_close_all).setPositiveButton(R.string.close_all, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void onClick(DialogInterface dialog, int which) {
        getActivity().finish();
    }
}
