/*
 * Routes links clicked inside an ad banner's WebView. URLs with the inline marker load in place;
 * URLs with a query string are parsed for browser and type parameters and either opened in the
 * named external browser or passed to the owner's handleUrl; plain URLs go straight to handleUrl.
 * Page completion and load errors are reported by posting runnables to the owner's mHandler rather
 * than calling the owner directly.
 */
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
        // True tells the WebView the URL was dealt with here; a blank URL or an exception returns
        // false and lets the WebView load it itself.
        boolean handled = false;
        try {
            if (!WebUrlHandler.isBlank(url)) {
                if (url.contains(EncodedStrings.inlineUrlMarker())) {
                    view.loadUrl(url);
                    handled = true;
                } else {
                    String type = "";
                    String browser = "";
                    if (url.contains("?")) {
                        if (url.contains(EncodedStrings.browserParamMarker())) {
                            // Each value starts 8 characters after its prefix's position and is
                            // cut at the next "&".
                            browser = url.substring(url.indexOf(EncodedStrings.browserParamPrefix()) + 8);
                            if (browser.contains("&")) {
                                browser = browser.substring(0, browser.indexOf("&"));
                            }
                        }
                        if (url.contains(EncodedStrings.typeParamMarker())) {
                            type = url.substring(url.indexOf(EncodedStrings.typeParamPrefix()) + 8);
                            if (type.contains("&")) {
                                type = type.substring(0, type.indexOf("&"));
                            }
                        }
                        // only the external-browser type with a browser given leaves the app
                        if (!type.toLowerCase().equals(EncodedStrings.externalBrowserType())) {
                            owner.handleUrl(url);
                        } else if (browser.equals("")) {
                            owner.handleUrl(url);
                        } else {
                            (new NetHelper(owner.context)).openUrlByBrowser(browser, url);
                        }
                        // Every query-string URL counts as handled, whichever branch took it.
                        handled = true;
                    } else {
                        owner.handleUrl(url);
                        handled = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // If the host activity is finishing, the new load is replaced with an empty URL.
        if (((Activity) owner.context).isFinishing()) {
            view.loadUrl("");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            // A title containing the marker, compared in lower case, posts a different runnable
            // from an ordinary finished page.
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
        view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        try {
            view.loadDataWithBaseURL("", EncodedStrings.errorPageHtml(), EncodedStrings.htmlMimeType(), EncodedStrings.htmlEncoding(), "");
            owner.mHandler.post(new LoadErrorRunnable(this));
            // paused is set only after the error page is loaded and the error runnable is posted;
            // a failure before that skips it.
            owner.paused = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
