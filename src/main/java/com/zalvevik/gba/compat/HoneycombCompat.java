/*
 * Wraps API 11 calls, reached from Compat only on new enough platforms: hiding the action bar,
 * switching system UI between visible and low profile, and querying the vibrator.
 */
package com.zalvevik.gba.compat;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;

@TargetApi(11)
class HoneycombCompat {
    public static void hideActionBar(Activity activity) {
        // The action bar feature is requested first, so getActionBar can return a bar to hide. A
        // null bar is ignored.
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    public static void setSystemUiVisible(View view, boolean visible) {
        // Visible maps to SYSTEM_UI_FLAG_VISIBLE and hidden maps to low profile, which dims the
        // system bars rather than removing them.
        view.setSystemUiVisibility(visible ?
                View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public static boolean hasVibrator(Vibrator vibrator) {
        return vibrator.hasVibrator();
    }
}
