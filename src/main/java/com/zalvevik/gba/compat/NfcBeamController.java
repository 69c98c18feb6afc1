/*
 * Implements beaming over NFC Android Beam, for API 14 and up. A controller exists only when the
 * device has a default NFC adapter. register passes one NfcPushCallbacks object as both the
 * message-creation callback and the push-complete callback for the given activity.
 */
package com.zalvevik.gba.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

@TargetApi(14)
final class NfcBeamController implements BeamController {
    private final NfcAdapter adapter;

    private NfcBeamController(NfcAdapter adapter) {
        this.adapter = adapter;
    }

    public static NfcBeamController create(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // Returns null when the device has no NFC adapter, so callers must handle a missing
        // controller.
        return (adapter == null) ? null : new NfcBeamController(adapter);
    }

    @Override
    public BeamMessage createMessage() {
        return new NdefBeamMessage();
    }

    @Override
    public BeamMessage wrapMessage(Parcelable message) {
        // The Parcelable must be an NdefMessage, or the cast throws ClassCastException.
        return new NdefBeamMessage((NdefMessage)message);
    }

    @Override
    public void register(BeamSource source, Activity activity) {
        NfcPushCallbacks callbacks = new NfcPushCallbacks(source);
        adapter.setNdefPushMessageCallback(callbacks, activity);
        adapter.setOnNdefPushCompleteCallback(callbacks, activity);
    }
}
