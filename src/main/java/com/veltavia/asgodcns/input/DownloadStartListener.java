/*
 * Reacts to a WebView download request by ignoring the URL it is given and starting an
 * ApkDownloadTask for the owner's lastUrl, carrying urlParam and, when non-blank, decodedParam.
 * When lastUrl is blank it shows the no-download-URL message and closes the activity.
 */
package com.veltavia.asgodcns.input;

import android.webkit.DownloadListener;
import android.widget.Toast;

class DownloadStartListener implements DownloadListener {
    final AdBrowserActivity owner;

    DownloadStartListener(AdBrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!WebUrlHandler.isBlank(owner.lastUrl)) {
            if (!WebUrlHandler.isBlank(owner.decodedParam)) {
                owner.downloadTask = new ApkDownloadTask(owner, owner.lastUrl, owner.urlParam, owner.decodedParam);
            } else {
                owner.downloadTask = new ApkDownloadTask(owner, owner.lastUrl, owner.urlParam);
            }
            owner.startDownload(owner, owner.downloadTask, owner.lastUrl, owner.urlParam, owner.decodedParam);
            // Clearing decodedParam lets GamePageWebViewClient extract it again from the next URL.
            owner.decodedParam = "";
            return;
        }
        Toast.makeText(owner, (CharSequence)(AdBrowserActivity.messages.get(EncodedStrings.keyNoDownloadUrl())), Toast.LENGTH_LONG).show();
        owner.finish();
    }
}
