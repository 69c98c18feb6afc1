/*
 * Wraps the owner's refresh call as a Runnable so it can be posted and run later.
 */
package com.veltavia.asgodcns.input;

class RefreshRunnable implements Runnable {
    final AdBannerView owner;

    RefreshRunnable(AdBannerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh();
    }
}
