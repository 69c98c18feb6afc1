/*
 * Runnable that closes dialog 99 on the MainActivity and reads the saved game path from the
 * "games" preferences. It opens that path in EmulatorActivity with a VIEW intent, then finishes
 * the MainActivity so it leaves the back stack.
 */
package com.veltavia.asgodcns;

import android.content.Intent;
import android.net.Uri;

import com.zalvevik.gba.EmulatorActivity;

class LaunchGameTask
implements Runnable {
    final MainActivity activity;

    LaunchGameTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        this.activity.dismissDialog(99);
        // An unset "gamefile" key yields an empty string, so the intent then carries an empty Uri.
        String string = this.activity.getSharedPreferences("games", 0).getString("gamefile", "").toString();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string), this.activity, EmulatorActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
