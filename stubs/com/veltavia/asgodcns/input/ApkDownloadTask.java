// Stand-in for the outside ad/offer SDK: one download started from its browser. It only marks itself active.
package com.veltavia.asgodcns.input;

public class ApkDownloadTask {
    static boolean networkLost;
    static boolean installStarted;
    static ApkDownloadTask activeDownload;

    final AdBrowserActivity owner;
    final String url;
    final String urlParam;
    final String decodedParam;

    ApkDownloadTask(AdBrowserActivity owner, String url, String urlParam, String decodedParam) {
        this.owner = owner;
        this.url = url;
        this.urlParam = urlParam;
        this.decodedParam = decodedParam;
    }

    ApkDownloadTask(AdBrowserActivity owner, String url, String urlParam) {
        this(owner, url, urlParam, "");
    }

    void start() {
        activeDownload = this;
    }
}
