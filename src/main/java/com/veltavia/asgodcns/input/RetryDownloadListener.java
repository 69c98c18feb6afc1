/*
 * Dialog button handler that restarts a download: it shows the preparing-download message, deletes
 * the owner's existing apkFile and starts the given ApkDownloadTask.
 */
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

class RetryDownloadListener implements DialogInterface.OnClickListener {
    final AdDownloader owner;
    final Context context;
    final ApkDownloadTask task;

    RetryDownloadListener(AdDownloader owner, Context context, ApkDownloadTask task) {
        this.owner = owner;
        this.context = context;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Toast.makeText(context, (CharSequence)(AdDownloader.messages.get(EncodedStrings.keyPreparingDownload())), Toast.LENGTH_SHORT).show();
        // The result of delete is not checked; the task starts either way.
        owner.apkFile.delete();
        task.start();
    }
}
