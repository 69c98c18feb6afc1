/*
 * Wraps API 5 multitouch and Bluetooth queries, and the navigation check, that Compat calls only
 * on new enough platforms. Multitouch levels use the same scale as Compat: 0 none, 1 generic, 2
 * distinct. Every Bluetooth method treats a missing default adapter as no Bluetooth, rather than
 * failing.
 */
package com.zalvevik.gba.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.List;
import java.util.Set;

@TargetApi(5)
final class EclairCompat {
    @SuppressLint("InlinedApi")
    public static int getMultitouchLevel(Context context) {
        // API 5 and 6 have no multitouch feature flags, so generic support (1) is reported without
        // checking.
        if (android.os.Build.VERSION.SDK_INT < 7) {
            return 1;
        }

        PackageManager packageManager = context.getPackageManager();
        // The distinct-multitouch feature constant exists only from API 8. On API 7 the result can
        // therefore be at most 1.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
                return 2;
            }
        }

        // Reports 0 when the touchscreen does not declare even basic multitouch.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ? 1 : 0;
    }

    public static void addBluetoothDeviceNames(List<String> result) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                // A null bonded set, a device without a name, and a SecurityException all just add
                // nothing, so the list may stay empty.
                if (devices != null) {
                    for (BluetoothDevice device : devices) {
                        String name = device.getName();
                        if (name != null)
                            result.add(name);
                    }
                }
            }
            catch (SecurityException e) {
                // bluetooth permission is limited, act as if no bonded devices
            }
        }
    }

    public static boolean hasBluetooth() {
        return (BluetoothAdapter.getDefaultAdapter() != null);
    }

    public static boolean hasVisibleNavigation(Configuration configuration) {
        return (configuration.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the result is false, otherwise it is whatever the adapter reports as
        // enabled.
        return (adapter != null) ? adapter.isEnabled() : false;
    }

    private EclairCompat() {
    }
}
