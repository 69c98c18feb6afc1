// Stand-in for the outside ad/offer SDK: its in-app browser (the offer wall). It shows a WebView run by
// GamePageWebViewClient and DownloadStartListener.
package com.veltavia.asgodcns.input;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

public class AdBrowserActivity extends Activity {
    static Map messages;

    String lastUrl;
    String decodedParam;
    String urlParam;
    String homeUrl;
    String domainListText;
    String[] allowedDomains;
    ApkDownloadTask downloadTask;
    View progressView;
    View footerView;
    boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = OfferManager.loadMessages(this);
        homeUrl = ApiConfig.getHomeUrl();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressView = new ProgressBar(this);
        layout.addView(progressView);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new GamePageWebViewClient(this));
        webView.setDownloadListener(new DownloadStartListener(this));
        layout.addView(webView);
        setContentView(layout);
        String url = getIntent().getStringExtra(EncodedStrings.urlExtra());
        webView.loadUrl(url != null ? url : homeUrl);
    }

    void startDownload(AdBrowserActivity owner, ApkDownloadTask task, String lastUrl, String urlParam, String decodedParam) {
        task.start();
    }
}
