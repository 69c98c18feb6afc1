/*
 * Waits for one incoming Bluetooth RFCOMM connection on a service record registered under
 * LinkManager.SERVICE_UUID, then runs LinkManager.runProtocol over its streams on this thread. The
 * listening socket is opened in the constructor, so a failure there throws before any thread
 * exists. cancel closes whichever sockets are open so a blocked accept or read returns.
 */
package com.zalvevik.gba;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

@TargetApi(5)
class BluetoothAcceptThread extends ConnectionThread {
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket clientSocket;

    public BluetoothAcceptThread(LinkManager owner) throws IOException {
        super(owner);
        serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("Game", LinkManager.SERVICE_UUID);
    }

    @Override
    public void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {}
        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException e) {}
    }

    @Override
    protected int runConnection() throws IOException {
        clientSocket = serverSocket.accept();
        // Closing the listener after the first client means only one connection is ever accepted;
        // nulling it keeps cancel from closing it again.
        serverSocket.close();
        serverSocket = null;
        return owner.runProtocol(clientSocket.getInputStream(), clientSocket.getOutputStream());
    }
}
