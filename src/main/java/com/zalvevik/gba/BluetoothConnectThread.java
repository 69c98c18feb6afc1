/*
 * Opens an outgoing Bluetooth RFCOMM connection to the device at the given address and runs
 * LinkManager.runProtocol over it on this thread. The socket exists from the constructor on, so
 * cancel can close it at any time to unblock connect or a pending read.
 */
package com.zalvevik.gba;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

@TargetApi(5)
class BluetoothConnectThread extends ConnectionThread {
    private final BluetoothSocket socket;

    public BluetoothConnectThread(LinkManager owner, String address) throws IOException {
        super(owner);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        socket = device.createRfcommSocketToServiceRecord(LinkManager.SERVICE_UUID);
        // Discovery is stopped before connect runs, since an ongoing discovery slows a connection
        // attempt.
        adapter.cancelDiscovery();
    }

    @Override
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {}
    }

    @Override
    protected int runConnection() throws IOException {
        socket.connect();
        return owner.runProtocol(socket.getInputStream(), socket.getOutputStream());
    }
}
