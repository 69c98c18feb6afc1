// Stand-in for the outside ad/offer SDK: what its banner does when a page carries its title marker (not rebuilt).
package com.veltavia.asgodcns.input;

import android.webkit.WebView;

class TitleMatchRunnable implements Runnable {
    TitleMatchRunnable(PageWebViewClient client, WebView view) {
    }

    @Override
    public void run() {
    }
}
