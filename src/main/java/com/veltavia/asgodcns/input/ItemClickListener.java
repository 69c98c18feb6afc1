/*
 * Opens the ad at a fixed list position when a banner item is clicked, reading its URL from
 * AdManager.adList at click time and passing it to AdManager's openAd.
 */
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    final AdBannerView owner;
    int index = 0;
    Context context;

    public ItemClickListener(AdBannerView owner, Context context, int index) {
        this.owner = owner;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // If the list is now shorter than index, the exception is logged and the click does
        // nothing.
        try {
            String url = ((AdItem) AdManager.adList.get(index)).getUrl();
            AdManager.getInstance(context).openAd(context, url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
