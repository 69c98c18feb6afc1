/*
 * Builds an NDEF message either from records added one at a time or from an existing message.
 * Records collect in a list created on first add. buildMessage turns them into an NdefMessage once
 * and caches it, and getUri reads records from that cached or wrapped message.
 */
package com.zalvevik.gba.compat;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;

class NdefBeamMessage implements BeamMessage {
    private ArrayList<NdefRecord> records;
    /**
     * Set by the wrapping constructor or by the first buildMessage, then returned unchanged by
     * every later build.
     */
    private NdefMessage message;

    public NdefBeamMessage() {
        this(null);
    }

    public NdefBeamMessage(NdefMessage message) {
        this.message = message;
    }

    private ArrayList<NdefRecord> getRecords() {
        if (records == null) {
            records = new ArrayList<NdefRecord>();
        }

        return records;
    }

    @Override
    public Uri getUri(int recordNum) {
        // Reads only from the built or wrapped message, so records added but not yet built cannot
        // be read here. The index must be within the record count.
        return message.getRecords()[recordNum].toUri();
    }

    public NdefMessage buildMessage() {
        // Built only once, so records added after the first build are left out of the returned
        // message.
        if (message == null) {
            message = new NdefMessage(records.toArray(new NdefRecord[records.size()]));
        }

        return message;
    }

    @Override
    public void addUri(Uri uri) {
        getRecords().add(NdefRecord.createUri(uri));
    }

    @Override
    public void addApplicationRecord(String packageName) {
        getRecords().add(NdefRecord.createApplicationRecord(packageName));
    }
}
