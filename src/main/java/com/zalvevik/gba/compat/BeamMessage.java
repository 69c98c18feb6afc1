/*
 * Holds a message as an ordered list of URI and application records.
 */
package com.zalvevik.gba.compat;

import android.net.Uri;

public interface BeamMessage {
    Uri getUri(int recordNum);

    void addUri(Uri uri);

    void addApplicationRecord(String packageName);
}
