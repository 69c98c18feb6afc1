/*
 * Click handler that charges points before starting the emulator. The price is the stored
 * "nums"/"num" value, but never less than 10. If the ZoomUtil's statusValue is above the price,
 * the price is spent through OfferManager and the saved game file is opened in EmulatorActivity.
 * Otherwise AdState.active is cleared and a long toast is shown.
 */
package com.veltavia.asgodcns;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zalvevik.gba.EmulatorActivity;
import com.veltavia.asgodcns.input.OfferManager;
import com.veltavia.asgodcns.input.SpendPointsListener;

class PlayClickListener
implements View.OnClickListener {
    final ZoomUtil activity;

    PlayClickListener(ZoomUtil zoomUtil) {
        this.activity = zoomUtil;
    }

    @Override
    public void onClick(View view) {
        // Example: a stored 5 leaves the price at 10, a stored 25 raises it to 25, and a missing
        // key gives the default 10.
        int minNum = 10;
        int realnums = this.activity.getSharedPreferences("nums", 0).getInt("num", 10);
        if (realnums > minNum) {
            minNum = realnums;
        }
        // Start the game only when more than the required amount is available
        if (this.activity.statusValue > minNum) {
            // The cast requires the view's context to implement SpendPointsListener, or a
            // ClassCastException is thrown before the game starts. Spending is requested before
            // the activity finishes.
            OfferManager.getInstance(view.getContext()).spendPoints(minNum, (SpendPointsListener)view.getContext());
            String string = this.activity.getSharedPreferences("games", 0).getString("gamefile", "").toString();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string), this.activity, EmulatorActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else {
            AdState.active = false;
            String message = new String(StringDecoder.decode("5YiG5LiN6LazLOivt+eCueWHu+WFjei0ueiOt+WPluWIhueahOaMiemSrg=="));
            Toast.makeText(this.activity.getApplicationContext(), message, 1).show();
        }
    }
}
