/*
 * Click handler that asks the OfferManager singleton, built from the clicked view's context, to
 * show its offers. onClick never reads the stored ZoomUtil reference.
 */
package com.veltavia.asgodcns;

import android.view.View;

import com.veltavia.asgodcns.input.OfferManager;

class InfoClickListener
implements View.OnClickListener {
    final ZoomUtil activity;

    InfoClickListener(ZoomUtil zoomUtil) {
        this.activity = zoomUtil;
    }

    @Override
    public void onClick(View view) {
        OfferManager.getInstance(view.getContext()).showOffers(view.getContext());
    }
}
