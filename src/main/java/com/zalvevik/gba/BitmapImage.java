/*
 * Texture implementation that only holds an Android Bitmap, used by the software renderer.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;

class BitmapImage implements Texture {
    final Bitmap bitmap;

    BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
