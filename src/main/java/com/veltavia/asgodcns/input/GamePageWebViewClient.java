/*
 * Steers page loads in the browser activity. shouldOverrideUrlLoading records the requested URL,
 * extracts and URL-decodes one parameter, loads the allowed-domain list from NetHelper.domainMeta,
 * replaces blocked URLs and off-list hosts with the home URL, captures a second parameter, and
 * hands the final URL to WebUrlHandler. The other callbacks toggle the progress and footer views,
 * chain to a follow-up URL after a marked page finishes, and replace failed pages with an error
 * page or a blank one.
 */
package com.veltavia.asgodcns.input;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

class GamePageWebViewClient extends WebViewClient {
    final AdBrowserActivity owner;

    GamePageWebViewClient(AdBrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // lastUrl keeps the URL as requested, before any home-page substitution below, so the
        // parameter parsing and DownloadStartListener see the original.
        owner.lastUrl = url;
        try {
            // Extraction runs only while decodedParam is blank, so the first value found sticks
            // until DownloadStartListener clears it.
            if (WebUrlHandler.isBlank(owner.decodedParam) && !WebUrlHandler.isBlank(owner.lastUrl) &&
                    owner.lastUrl.contains(EncodedStrings.decodedParamMarker())) {
                owner.decodedParam = owner.lastUrl.substring(owner.lastUrl.indexOf(EncodedStrings.decodedParamPrefix()) + EncodedStrings.decodedParamPrefix().length());
                if (!WebUrlHandler.isBlank(owner.decodedParam)) {
                    // The value is cut at the next "&" so only this parameter remains, then
                    // decoded with the charset from EncodedStrings.
                    if (owner.decodedParam.contains("&")) {
                        owner.decodedParam = owner.decodedParam.substring(0, owner.decodedParam.indexOf("&"));
                    }
                    owner.decodedParam = URLDecoder.decode(owner.decodedParam, EncodedStrings.urlCharset());
                }
            }
        } catch (Exception ex) {
            // A malformed value is only logged; the domain loading and routing below still run.
            ex.printStackTrace();
        }
        try {
            // read the allowed domains once, separated by ";"
            if (WebUrlHandler.isBlank(owner.domainListText)) {
                // domainListText caches the raw text; if it ends up blank, the lookup repeats on
                // the next call.
                owner.domainListText = NetHelper.domainMeta;
                if (!WebUrlHandler.isBlank(owner.domainListText)) {
                    // The list is the text between the domain tag prefix and the following
                    // quote-and-bracket, so a value such as "a.com;b.org" yields two entries and
                    // one without ";" a single-entry array.
                    owner.domainListText = owner.domainListText.substring(owner.domainListText.indexOf(EncodedStrings.domainTagPrefix()) +
                            EncodedStrings.domainTagPrefix().length(), owner.domainListText.indexOf("\">"));
                    if (!WebUrlHandler.isBlank(owner.domainListText)) {
                        if (owner.domainListText.contains(";")) {
                            owner.allowedDomains = owner.domainListText.split(";");
                        } else {
                            owner.allowedDomains = new String[]{owner.domainListText};
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // blocked addresses and hosts outside the allowed domains fall back to the home page
        if (!(EncodedStrings.blockedUrl()).equalsIgnoreCase(url) && !(EncodedStrings.otherBlockedUrl()).equalsIgnoreCase(url) &&
                !url.startsWith(EncodedStrings.blockedPrefix()) && !url.startsWith(EncodedStrings.otherBlockedPrefix())) {
            // Only URLs starting with the checked prefix get a host check; other unblocked URLs
            // pass through unchanged.
            if (url.startsWith(EncodedStrings.checkedPrefix())) {
                // only the host part is matched against the allowed domains
                String hostPart = url.substring(EncodedStrings.checkedPrefix().length()).split("[/?#]", 2)[0];
                // A host containing any of the five exempt parts skips the check and keeps its
                // URL.
                if (!WebUrlHandler.isBlank(hostPart) && !hostPart.contains(EncodedStrings.exemptPart1()) && !hostPart.contains(EncodedStrings.exemptPart2()) &&
                        !hostPart.contains(EncodedStrings.exemptPart3()) && !hostPart.contains(EncodedStrings.exemptPart4()) &&
                        !hostPart.contains(EncodedStrings.exemptPart5())) {
                    boolean isCorrectDomain = false;
                    try {
                        if (owner.allowedDomains != null && owner.allowedDomains.length > 0) {
                            String[] domains = owner.allowedDomains;
                            int length = domains.length;
                            // Every entry is scanned without breaking early; one match is enough
                            // to keep the URL.
                            for (int i = 0; i < length; ) {
                                if (matchesDomain(hostPart, domains[i])) {
                                    isCorrectDomain = true;
                                }
                                ++i;
                            }
                            if (!isCorrectDomain) {
                                url = owner.homeUrl;
                            }
                        } else {
                            // With no domain list loaded, every checked host falls back to the
                            // home URL.
                            url = owner.homeUrl;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure during matching also falls back to the home URL.
                        url = owner.homeUrl;
                    }
                }
            }
        } else {
            url = owner.homeUrl;
        }
        // urlParam is read from lastUrl starting 4 characters after the marker's position and ends
        // at the next "&".
        if (owner.lastUrl.contains(EncodedStrings.urlParamMarker()) && !owner.lastUrl.contains(EncodedStrings.urlParamExclusion())) {
            owner.urlParam = owner.lastUrl.substring(owner.lastUrl.indexOf(EncodedStrings.urlParamMarker()) + 4);
            if (owner.urlParam.contains("&")) {
                owner.urlParam = owner.urlParam.substring(0, owner.urlParam.indexOf("&"));
            }
        }
        // url may now be the home URL; the handler's return value tells the WebView whether to
        // skip its own load.
        return (new WebUrlHandler(owner)).handleUrl(view, url);
    }

    private static boolean matchesDomain(String hostPart, String domain) {
        if (WebUrlHandler.isBlank(hostPart) || WebUrlHandler.isBlank(domain)) {
            return false;
        }
        String host = hostPart.substring(hostPart.lastIndexOf('@') + 1);
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        host = host.trim().toLowerCase();
        String d = domain.trim().toLowerCase();
        while (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.length() == 0) {
            return false;
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.progressView.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.progressView.setVisibility(View.GONE);
        // footerView may be null, so it is only shown when present.
        if (owner.footerView != null) {
            owner.footerView.setVisibility(View.VISIBLE);
        }
        try {
            // A finished URL containing the finish marker makes the WebView load the follow-up URL
            // straight away.
            if (url.contains(EncodedStrings.finishUrlMarker())) {
                view.loadUrl(EncodedStrings.followUpUrl());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Failing URLs containing the silent marker get an empty page instead of the
            // network-failed message.
            if (!failingUrl.contains(EncodedStrings.silentErrorMarker())) {
                view.loadDataWithBaseURL("", EncodedStrings.errorHtmlHead() + AdBrowserActivity.messages.get(EncodedStrings.keyNetworkFailed()) +
                        EncodedStrings.errorHtmlMiddle() + EncodedStrings.errorHtmlTail(), EncodedStrings.htmlMimeType(), EncodedStrings.htmlEncoding(), "");
            } else {
                view.loadDataWithBaseURL("", "", EncodedStrings.htmlMimeType(), EncodedStrings.htmlEncoding(), "");
            }
            // pageLoaded is reset after either page is loaded; a failure in here is only logged.
            owner.pageLoaded = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
