/*
 * Sprite of the software renderer: destination, source region and optional pre-scaled bitmap.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

class ScaledSprite implements VertexBuffer {
    RectF dest;
    Rect src;
    Bitmap scaled;
}
