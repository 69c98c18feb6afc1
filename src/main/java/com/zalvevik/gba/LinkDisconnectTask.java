/*
 * After an NFC beam completes, starts the Wi-Fi server on the socket prepared for the beam,
 * pausing the service controller around it, then clears the stored socket.
 */
package com.zalvevik.gba;

class LinkDisconnectTask implements Runnable {
    final NfcCallback owner;

    LinkDisconnectTask(NfcCallback owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.activity.canStartLink()) {
            this.owner.activity.serviceController.pause();
            this.owner.activity.startWifiServer(this.owner.activity.serverSocket);
            this.owner.activity.serviceController.resume();
            this.owner.activity.serverSocket = null;
        }
    }
}
