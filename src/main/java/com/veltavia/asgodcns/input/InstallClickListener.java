/*
 * Dialog button handler that installs a downloaded package: it sets
 * ApkDownloadTask.installStarted, starts an activity with the install action and MIME type for the
 * file at saveDir plus fileName, then saves a new InstallRecord for that file name through
 * AdDownloader.
 */
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class InstallClickListener implements DialogInterface.OnClickListener {
    final AdDownloader owner;
    final Context context;

    InstallClickListener(AdDownloader owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ApkDownloadTask.installStarted = true;
        Intent installIntent = new Intent();
        installIntent.setAction(EncodedStrings.installAction());
        // saveDir and fileName are joined with no separator, so saveDir has to end with one.
        installIntent.setDataAndType(Uri.fromFile(new File(owner.saveDir + owner.fileName)), EncodedStrings.installMimeType());
        context.startActivity(installIntent);
        owner.installRecord = new InstallRecord(owner.fileName);
        AdDownloader.saveInstallRecord(context, owner.installRecord);
    }
}
