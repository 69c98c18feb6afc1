/*
 * Polls connectivity every ten seconds until the thread is interrupted. A failed check sets
 * ApkDownloadTask.networkLost; because the resume check runs first, resumeDownload is called on a
 * later pass, while an active download exists.
 */
package com.veltavia.asgodcns.input;

import android.content.Context;

class NetworkWatcherThread extends Thread {
    final AdDownloader owner;
    final Context context;

    NetworkWatcherThread(AdDownloader owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        do {
            // resume a pending download once the connection was lost before
            if (ApkDownloadTask.networkLost && ApkDownloadTask.activeDownload != null) {
                AdDownloader.resumeDownload(context);
            }
            if (!(new NetHelper(context)).isConnected()) {
                ApkDownloadTask.networkLost = true;
            }
            try {
                sleep(10000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                // Interruption is the only way out of the loop.
                return;
            }
        } while (true);
    }
}
