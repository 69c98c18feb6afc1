/*
 * Gives haptic feedback through the view, using the virtual-key pattern. Both flags make it fire
 * even when the system or the view has haptic feedback turned off.
 */
package com.zalvevik.gba.compat;

import android.annotation.TargetApi;
import android.view.HapticFeedbackConstants;
import android.view.View;

@TargetApi(5)
class ViewHapticFeedback implements HapticFeedback {
    private final View view;

    ViewHapticFeedback(View view) {
        this.view = view;
    }

    @Override
    public void performFeedback() {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING |
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
}
