// Stand-in for the outside ad/offer SDK: its hashing and its string table.
package com.veltavia.asgodcns.input;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class XmGamesf {
    static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map getStringTable(Context context) {
        return UpdateMessages.buildMessages();
    }
}
