// Stand-in for the outside ad/offer SDK: the object its banner pages call from JavaScript.
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AdJsInterface {
    final Context context;

    AdJsInterface(Context context) {
        this.context = context;
    }

    AdJsInterface(Context context, Handler handler, RelativeLayout adLayout, LinearLayout container, AdCloseListener closeListener) {
        this.context = context;
    }

    int initAdWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
