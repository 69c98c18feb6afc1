// Stand-in for the outside ad/offer SDK: the thread that loads a banner's ad page.
package com.veltavia.asgodcns.input;

import android.webkit.WebView;

class AdLoadThread extends Thread {
    final AdBanner banner;
    final WebView webView;

    AdLoadThread(AdBanner banner, WebView webView) {
        this.banner = banner;
        this.webView = webView;
    }

    @Override
    public void run() {
        banner.mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(banner.requestUrl);
            }
        });
    }
}
