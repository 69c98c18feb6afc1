/*
 * Cancel button handler for a progress dialog: clears the activity's dialog reference first, then
 * disconnects the link.
 */
package com.zalvevik.gba;

import android.content.DialogInterface;

class ProgressCancelListener implements
        DialogInterface.OnClickListener {
    final EmulatorActivity activity;

    ProgressCancelListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.progressDialog = null;
        this.activity.disconnectLink();
    }

}
