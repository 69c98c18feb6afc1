/*
 * Bridges the NFC adapter's callbacks to a BeamSource, building the outgoing NDEF message when a
 * push starts and forwarding completion.
 */
package com.zalvevik.gba.compat;

import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

class NfcPushCallbacks
        implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {
    private final BeamSource source;

    public NfcPushCallbacks(BeamSource source) {
        this.source = source;
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        BeamMessage message = source.getMessage();
        // A null message from the source is passed through as null. Otherwise the message must be
        // an NdefBeamMessage, because it is cast before being built.
        return (message == null) ? null : ((NdefBeamMessage)message).buildMessage();
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        source.onBeamComplete();
    }
}
