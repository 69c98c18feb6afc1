// Stand-in for the outside ad/offer SDK: its URL and request helper. Its decoder hands back what it is given.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WebUrlHandler {
    WebUrlHandler(Context context) {
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    static String decode(String s) {
        return s;
    }

    static String encode(String s) {
        return s;
    }

    HttpURLConnection openRequest(String url, List<String> headers, byte[] postData) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        for (String header : headers) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                con.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        if (postData != null) {
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            try {
                out.write(postData);
            } finally {
                out.close();
            }
        }
        return con;
    }

    boolean handleUrl(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
