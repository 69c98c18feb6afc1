// Stand-in for the outside ad/offer SDK: the ad list service. It holds no ads.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    static boolean reloadPending;
    static List adList = new ArrayList();

    private static AdManager instance;

    static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    void reloadAds() {
        reloadPending = false;
    }

    void openAd(Context context, String url) {
        Intent intent = new Intent(context, AdBrowserActivity.class);
        intent.putExtra(EncodedStrings.urlExtra(), url);
        context.startActivity(intent);
    }
}
