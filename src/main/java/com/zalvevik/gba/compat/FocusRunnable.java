/*
 * Offers the activity's list view to the focus system, as a Runnable posted from onContentChanged.
 */
package com.zalvevik.gba.compat;

class FocusRunnable implements Runnable {
    final BaseListActivity activity;

    FocusRunnable(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.focusableViewAvailable(activity.listView);
    }
}
