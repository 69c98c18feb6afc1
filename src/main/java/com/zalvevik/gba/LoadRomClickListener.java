/*
 * List dialog handler: the clicked row index selects a console, and the activity loads that
 * console's ROM path.
 */
package com.zalvevik.gba;

import android.content.DialogInterface;

class LoadRomClickListener implements DialogInterface.OnClickListener {
    final EmulatorActivity activity;

    LoadRomClickListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.loadRomFile(this.activity.consoles.getConsoles().get(which).getRomPath());
    }
}
