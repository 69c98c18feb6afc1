// Stand-in for the outside ad/offer SDK: device identity and the app-private files it keeps.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class XmGamesi {
    private final Context context;

    XmGamesi(Context context) {
        this.context = context;
    }

    String getUdid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    void saveDataToLocal(String data, String fileName, String dir, boolean replace) throws IOException {
        FileOutputStream out = context.openFileOutput(fileName, replace ? Context.MODE_PRIVATE : Context.MODE_APPEND);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    String loadStringFromLocal(String fileName, String dir) throws IOException {
        FileInputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                data.write(chunk, 0, n);
            }
            return data.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
