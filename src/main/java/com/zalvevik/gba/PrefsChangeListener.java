/*
 * Applies each preference change through the activity between pausing and resuming the service
 * controller.
 */
package com.zalvevik.gba;

import android.content.SharedPreferences;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final EmulatorActivity activity;

    PrefsChangeListener(EmulatorActivity activity) {
        this.activity = activity;
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        this.activity.serviceController.pause();
        this.activity.onPreferenceChanged(prefs, key);
        this.activity.serviceController.resume();
    }
}
