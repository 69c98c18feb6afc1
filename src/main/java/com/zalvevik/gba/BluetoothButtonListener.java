/*
 * Click handler that asks the system to make this device discoverable over Bluetooth by starting
 * the standard request-discoverable intent from the activity.
 */
package com.zalvevik.gba;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

class BluetoothButtonListener implements View.OnClickListener {
    final EmulatorActivity activity;

    BluetoothButtonListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("InlinedApi")
	public void onClick(View v) {
        Intent discoverableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        this.activity.startActivity(discoverableIntent);
    }
}
