/*
 * Rotates an ad banner on a background loop: while the owner's running flag stays set, it reloads
 * ads if a reload is pending, advances and shows the next item only when the activity has window
 * focus, then sleeps. It stops by clearing running once the activity is finishing.
 */
package com.veltavia.asgodcns.input;

import android.app.Activity;

class CarouselThread extends Thread {
    final AdBannerView owner;

    CarouselThread(AdBannerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            while (owner.running) {
                if (AdManager.reloadPending) {
                    AdManager.getInstance(owner.context).reloadAds();
                }
                if (AdManager.adList != null && !AdManager.adList.isEmpty()) {
                    if (((Activity) owner.context).hasWindowFocus()) {
                        owner.currentIndex++;
                        // Wrap example: with itemCount 3 and index 2, the increment gives 3, so
                        // the index resets to 0 and itemCount is re-read from the current list
                        // size.
                        if (owner.currentIndex >= AdBannerView.itemCount) {
                            owner.currentIndex = 0;
                            AdBannerView.itemCount = AdManager.adList.size();
                        }
                        owner.showItem(owner.currentIndex);
                    }
                }
                // An itemCount of 0 makes the loop poll every second; otherwise intervalSeconds is
                // turned into milliseconds for sleep.
                if (AdBannerView.itemCount == 0) {
                    sleep(1000);
                } else {
                    sleep(AdBannerView.intervalSeconds * 1000);
                }
                if (((Activity) owner.context).isFinishing()) {
                    owner.running = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
