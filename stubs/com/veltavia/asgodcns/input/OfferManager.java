// Stand-in for the outside ad/offer SDK: the offer service. It answers unpaid: no points, no offers.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class OfferManager {
    public static String channel = "";

    private static OfferManager instance;

    public static OfferManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfferManager();
        }
        return instance;
    }

    public void getPoints(SpendPointsListener listener) {
        listener.onPointsUpdated(0);
    }

    public void spendPoints(int amount, SpendPointsListener listener) {
        listener.onPointsFailed();
    }

    public void showOffers(Context context) {
        context.startActivity(new Intent(context, getWebActivityClass(context)));
    }

    public String readChannel(Context context) {
        return channel;
    }

    public static Map loadMessages(Context context) {
        return UpdateMessages.buildMessages();
    }

    public static Class<?> getWebActivityClass(Context context) {
        return AdBrowserActivity.class;
    }
}
