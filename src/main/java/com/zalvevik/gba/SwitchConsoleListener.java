/*
 * Handles a console list dialog: the clicked index picks the console made active, then the dialog
 * is dismissed explicitly.
 */
package com.zalvevik.gba;

import android.content.DialogInterface;

class SwitchConsoleListener implements DialogInterface.OnClickListener {
    final EmulatorActivity activity;

    SwitchConsoleListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.setActiveConsole(this.activity.consoles.getConsoles().get(which));
        dialog.dismiss();
    }
}
