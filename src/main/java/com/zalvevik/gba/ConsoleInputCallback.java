/*
 * Merges the pressed keys of all the activity's input listeners on each change, passes changes in
 * the upper 16 bits to the activity, and always sends the lower 16 bits to the service controller.
 */
package com.zalvevik.gba;

import com.zalvevik.gba.input.InputCallback;
import com.zalvevik.gba.input.InputListener;

import java.util.Iterator;

class ConsoleInputCallback implements InputCallback {
    final EmulatorActivity activity;
    private int lastKeys;

    ConsoleInputCallback(EmulatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeysChanged() {
        int keys = 0;
        Iterator<InputListener> it = this.activity.inputListeners.iterator();
        while (it.hasNext()) {
            keys |= it.next().getPressedKeys();
        }
        // For last keys 0x00010001 and new keys 0x00000001, diff is 0x00010000, so
        // handleSpecialKeys runs and then 0x0001 is sent.
        int diff = this.lastKeys ^ keys;
        this.lastKeys = keys;
        // Changes in the upper 16 bits are handled separately from the key bits
        if ((-65536 & diff) != 0) {
            this.activity.handleSpecialKeys(keys, diff);
        }
        this.activity.serviceController.sendKeys(keys & 65535);
    }
}
