/*
 * When its dialog is dismissed, unregisters the activity's Bluetooth broadcast receiver, so that
 * receiver must be registered before the dialog closes or unregisterReceiver throws.
 */
package com.zalvevik.gba;

import android.content.DialogInterface;

class BluetoothDismissListener implements DialogInterface.OnDismissListener {
    final EmulatorActivity activity;

    BluetoothDismissListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        this.activity.unregisterReceiver(this.activity.bluetoothReceiver);
    }
}
