package com.zalvevik.gba;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Enables the Bluetooth server's discoverable button only while the device is not discoverable. */
class BluetoothReceiver extends BroadcastReceiver {
    final EmulatorActivity activity;

    BluetoothReceiver(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (activity.progressDialog == null) return;
        int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
        activity.progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setEnabled(
                mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
    }
}
