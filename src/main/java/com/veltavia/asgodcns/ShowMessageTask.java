/*
 * Runnable that copies the ZoomUtil's statusText into the view with id 1 when that text is
 * non-null. It touches a view, so it has to run on the UI thread.
 */
package com.veltavia.asgodcns;

import android.widget.TextView;

class ShowMessageTask
implements Runnable {
    final ZoomUtil activity;

    ShowMessageTask(ZoomUtil zoomUtil) {
        this.activity = zoomUtil;
    }

    @Override
    public void run() {
        if (this.activity.statusText != null) {
            new TextView(this.activity.getApplicationContext());
            ((TextView)this.activity.findViewById(1)).setText(this.activity.statusText);
        }
    }
}
