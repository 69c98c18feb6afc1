// Stand-in for the outside ad/offer SDK: its download service. It records the file it is asked for and downloads nothing.
package com.veltavia.asgodcns.input;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class AdDownloader {
    static Map messages;

    String saveDir;
    String fileName;
    File apkFile;
    InstallRecord installRecord;

    public AdDownloader() {
    }

    public void download(Context context, String url, String fileName) {
        if (messages == null) {
            messages = OfferManager.loadMessages(context);
        }
        this.saveDir = context.getExternalFilesDir(null) + "/";
        this.fileName = fileName;
        this.apkFile = new File(saveDir + fileName);
    }

    static void resumeDownload(Context context) {
        ApkDownloadTask.networkLost = false;
    }

    static void saveInstallRecord(Context context, InstallRecord record) {
    }
}
