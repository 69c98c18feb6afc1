/*
 * Asks the API 14 view configuration whether the device has a permanent menu key.
 */
package com.zalvevik.gba.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.ViewConfiguration;

@TargetApi(14)
class MenuKeyCompat {
    public static boolean hasPermanentMenuKey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
