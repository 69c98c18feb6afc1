/*
 * Dialog button handler that, whichever button was pressed, asks the activity to open its ROM
 * browser, passing 3 and the load-ROM title string.
 */
package com.zalvevik.gba;

import android.content.DialogInterface;

import com.veltavia.asgodcns.R;

class AnotherGameListener implements DialogInterface.OnClickListener {
    final EmulatorActivity activity;

    AnotherGameListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.openRomBrowser(3, R.string.load_rom);
    }
}
