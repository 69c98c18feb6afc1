/*
 * Gives haptic feedback as a fixed pulse on the system vibrator, for platforms below API 5.
 */
package com.zalvevik.gba.compat;

import android.content.Context;
import android.os.Vibrator;

class VibratorHapticFeedback implements HapticFeedback {
    private final Vibrator vibrator;

    public VibratorHapticFeedback(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void performFeedback() {
        // The vibrator is asked for a 33 millisecond pulse on each feedback.
        vibrator.vibrate(33);
    }
}
