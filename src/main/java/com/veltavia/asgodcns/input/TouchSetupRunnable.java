/*
 * Attaches the pressed-colour touch listener to the banner's button view, passing itself so the
 * listener can reach the banner.
 */
package com.veltavia.asgodcns.input;

class TouchSetupRunnable implements Runnable {
    final AdBannerView owner;

    TouchSetupRunnable(AdBannerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.buttonView.setOnTouchListener(new TouchColorListener(this));
    }
}
