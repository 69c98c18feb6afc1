/*
 * Supplies the NFC beam message that offers a link: a gbalink URI carrying this device's server
 * host and port, plus two application records. When beaming completes it posts the server start to
 * the activity's message handler.
 */
package com.zalvevik.gba;

import android.net.Uri;

import com.zalvevik.gba.compat.BeamMessage;
import com.zalvevik.gba.compat.BeamSource;

class NfcCallback implements BeamSource {
    final EmulatorActivity activity;

    NfcCallback(EmulatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public BeamMessage getMessage() {
        BeamMessage message = null;
        if (this.activity.canStartLink()) {
            // A socket from an earlier beam is reused; if createServerSocket returns null, no
            // message is built and getMessage returns null.
            if (this.activity.serverSocket == null) {
                this.activity.serverSocket = this.activity.createServerSocket(0);
            }
            if (this.activity.serverSocket != null) {
                message = this.activity.beamController.createMessage();
                message.addUri(Uri.parse("gbalink://" +
                        this.activity.serverSocket.getInetAddress().getHostAddress() +
                        ":" + this.activity.serverSocket.getLocalPort()));
                message.addApplicationRecord("com.zalvevik.gba");
                message.addApplicationRecord("com.zalvevik.gbafree");
            }
        }
        return message;
    }

    @Override
    public void onBeamComplete() {
        this.activity.messageHandler.post(new LinkDisconnectTask(this));
    }
}
