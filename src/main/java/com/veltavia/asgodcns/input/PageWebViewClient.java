package com.veltavia.asgodcns.input;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {
    final AdBanner owner;

    PageWebViewClient(AdBanner owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean b = false;
        try {
            if (!WebUrlHandler.isBlank(url)) {
                if (url.contains(EncodedStrings.inlineUrlMarker())) {
                    view.loadUrl(url);
                    b = true;
                } else {
                    String value1 = "";
                    String value2 = "";
                    if (url.contains("?")) {
                        if (url.contains(EncodedStrings.browserParamMarker())) {
                            value2 = url.substring(url.indexOf(EncodedStrings.browserParamPrefix()) + 8);
                            if (value2.contains("&")) {
                                value2 = value2.substring(0, value2.indexOf("&"));
                            }
                        }
                        if (url.contains(EncodedStrings.typeParamMarker())) {
                            value1 = url.substring(url.indexOf(EncodedStrings.typeParamPrefix()) + 8);
                            if (value1.contains("&")) {
                                value1 = value1.substring(0, value1.indexOf("&"));
                            }
                        }
                        // only the external-browser type with a browser given leaves the app
                        if (!value1.toLowerCase().equals(EncodedStrings.externalBrowserType())) {
                            owner.handleUrl(url);
                        } else if (value2.equals("")) {
                            owner.handleUrl(url);
                        } else {
                            (new NetHelper(owner.context)).openUrlByBrowser(value2, url);
                        }
                        b = true;
                    } else {
                        owner.handleUrl(url);
                        b = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (((Activity) owner.context).isFinishing()) {
            view.loadUrl("");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (view.getTitle() != null && view.getTitle().toLowerCase().contains(EncodedStrings.titleMarker())) {
                owner.mHandler.post(new TitleMatchRunnable(this, view));
            } else {
                owner.mHandler.post(new PageReadyRunnable(this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setScrollBarStyle(0);
        try {
            view.loadDataWithBaseURL("", EncodedStrings.errorPageHtml(), EncodedStrings.htmlMimeType(), EncodedStrings.htmlEncoding(), "");
            owner.mHandler.post(new LoadErrorRunnable(this));
            owner.paused = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
