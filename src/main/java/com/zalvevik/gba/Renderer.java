/*
 * Drawing backend contract: frames are bracketed by beginFrame and endFrame, textures come from
 * createSurface or wrapBitmap, and sprites are prepared from a texture region, then drawn.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.Buffer;

public interface Renderer {

    void beginFrame(boolean clear);

    void dispose();

    void drawSprite(VertexBuffer sprite);

    void endFrame();

    void flush();

    /**
     * Passing an earlier sprite lets an implementation reuse it instead of allocating a new one.
     */
    VertexBuffer prepareSprite(VertexBuffer reusableSprite, RectF destRect, Rect sourceRect, Texture texture);

    void releaseSprite(VertexBuffer sprite);

    void setSource(Texture texture);

    Texture createSurface(int width, int height, boolean linear);

    Texture wrapBitmap(Bitmap bitmap, boolean linear);

    void pause();

    void resize(int width, int height);

    void uploadPixels(Buffer source);
}
