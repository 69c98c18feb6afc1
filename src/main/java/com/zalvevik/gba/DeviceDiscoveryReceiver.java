/*
 * Broadcast receiver for Bluetooth discovery that adds each unpaired device the scan finds to the
 * device list activity's adapter. When discovery ends it hides the progress indicator, resets the
 * title, and shows a none-found entry if nothing was listed.
 */
package com.zalvevik.gba;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltavia.asgodcns.R;

class DeviceDiscoveryReceiver extends BroadcastReceiver {
    final BluetoothDeviceListActivity activity;

    DeviceDiscoveryReceiver(BluetoothDeviceListActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Skip devices that are already paired
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // Each entry is the device name and its address on two lines.
                this.activity.deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
            // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            this.activity.setProgressBarIndeterminateVisibility(false);
            this.activity.setTitle(R.string.select_device);
            // The placeholder is added only when no device was listed during the whole scan, so a
            // finished scan never leaves the list blank.
            if (activity.deviceAdapter.getCount() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                activity.deviceAdapter.add(noDevices);
            }
        }
    }
}
