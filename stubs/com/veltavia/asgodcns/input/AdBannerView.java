// Stand-in for the outside ad/offer SDK: its rotating banner view.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdBannerView {
    static int itemCount;
    static int intervalSeconds = 5;

    Context context;
    boolean running;
    int currentIndex;
    View buttonView;
    TextView buttonText;
    int buttonTextColor;

    void showItem(int index) {
        currentIndex = index;
    }

    void refresh() {
        showItem(currentIndex);
    }
}
