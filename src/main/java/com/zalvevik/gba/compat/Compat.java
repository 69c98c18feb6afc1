/*
 * Picks platform-version-specific behaviour by comparing Build.VERSION.SDK_INT against API levels
 * 5, 11 and 14. It delegates to helper classes loaded only on new enough platforms: EclairCompat,
 * HoneycombCompat, MenuKeyCompat and NfcBeamController. Below each threshold it returns a fixed
 * fallback instead. Because each helper is reached only behind its version check, the newer API
 * classes are never loaded on older platforms.
 */
package com.zalvevik.gba.compat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

/**
 * Provide APIs that mask platform differences.
 */
public final class Compat {
    /**
     * Get the multitouch level of the context. The value is defined as follows:
     * <ul>
     *   <li>0: no multitouch</li>
     *   <li>1: generic multitouch</li>
     *   <li>2: distinct multitouch</li>
     * </ul>
     * @param context The context.
     * @return The multitouch level.
     */
    public static int getMultitouchLevel(Context context) {
        // Below API 5 this always reports level 0, with no feature query.
        if (android.os.Build.VERSION.SDK_INT < 5) {
            return 0;
        }

        return EclairCompat.getMultitouchLevel(context);
    }

    public static HapticFeedback createHapticFeedback(View view) {
        // Below API 5 feedback is a short vibration from the system vibrator. From API 5 on it is
        // the view's own haptic feedback.
        if (android.os.Build.VERSION.SDK_INT < 5) {
            return new VibratorHapticFeedback(view.getContext());
        }

        return new ViewHapticFeedback(view);
    }

    /**
     * Get the name of bluetooth devices the user has paired.
     * @return The bluetooth devices.
     */
    public static ArrayList<String> getBluetoothDeviceNames() {
        ArrayList<String> result = new ArrayList<String>();
        // Older platforms get an empty list rather than null, so callers can always iterate the
        // result.
        if (android.os.Build.VERSION.SDK_INT < 5) {
            return result;
        }

        EclairCompat.addBluetoothDeviceNames(result);
        return result;
    }

    public static void hideActionBar(Activity activity) {
        // Before API 11 there is no action bar, so removing the title bar stands in for it. The
        // window feature must be requested before content is set.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
            HoneycombCompat.hideActionBar(activity);
        }
    }

    public static void setSystemUiVisible(View view, boolean visible) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return;
        }

        HoneycombCompat.setSystemUiVisible(view, visible);
    }

    /**
     * Check whether the hardware has physical buttons: trackball and/or keypad.
     *
     * @param configuration the device configuration
     * @return true if the hardware has physical buttons, false otherwise
     */
    public static boolean hasPhysicalKeys(Configuration configuration) {
        // True when a hardware keyboard is exposed, or, on API 5 and up, when navigation controls
        // such as a trackball or d-pad are visible.
        return configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
                || (android.os.Build.VERSION.SDK_INT >= 5
                        && EclairCompat.hasVisibleNavigation(configuration));
    }

    public static boolean hasVibrator(Vibrator vibrator) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            // Before API 11 the presence of a vibrator cannot be queried, so it is assumed
            // present.
            return true;
        }

        return HoneycombCompat.hasVibrator(vibrator);
    }

    public static boolean hasBluetooth() {
        return (android.os.Build.VERSION.SDK_INT < 5) ? false : EclairCompat.hasBluetooth();
    }

    public static boolean hasPermanentMenuKey(Context context) {
        // API 14 and up asks the view configuration. Below API 11 a menu key is assumed. API 11 to
        // 13 report false.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            return MenuKeyCompat.hasPermanentMenuKey(context);
        }
        else if (android.os.Build.VERSION.SDK_INT < 11) {
            return true;
        }

        return false;
    }

    public static BeamController createBeamController(Context context) {
        // Returns null below API 14, and also from NfcBeamController.create when no NFC adapter
        // exists, so null means beaming is unavailable.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            return null;
        }

        return NfcBeamController.create(context);
    }

    public static boolean isBluetoothEnabled() {
        return (android.os.Build.VERSION.SDK_INT < 5) ? false : EclairCompat.isBluetoothEnabled();
    }

    private Compat() {
    }
}
