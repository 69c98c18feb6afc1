/*
 * Canvas-based Renderer drawing onto a SurfaceHolder. setSource picks the bitmap that uploadPixels
 * fills and that sprites without a pre-scaled copy draw from. Each frame locks the canvas in
 * beginFrame, draws sprites, and posts it in endFrame, so those calls must come in pairs. Sprites
 * with a source rectangle are scaled once when prepared, and the linear flags are ignored.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.nio.Buffer;

public class SoftwareRenderer implements Renderer {
    private SurfaceHolder holder;
    private Canvas canvas;
    private Bitmap bitmap;

    public SoftwareRenderer(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public Texture createSurface(int width, int height, boolean linear) {
        // RGB_565 uses 2 bytes per pixel, so a buffer given to uploadPixels must hold at least
        // width*height*2 bytes.
        return new BitmapImage(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
    }

    @Override
    public Texture wrapBitmap(Bitmap bitmap, boolean linear) {
        return new BitmapImage(bitmap);
    }

    @Override
    public VertexBuffer prepareSprite(VertexBuffer reusableSprite, RectF destRect, Rect sourceRect, Texture texture) {
        ScaledSprite sprite = (ScaledSprite) reusableSprite;
        if (sprite == null)
            sprite = new ScaledSprite();
        sprite.dest = destRect;
        sprite.src = sourceRect;
        if (sourceRect != null) {
            Matrix matrix = new Matrix();
            // Scale factors map the source region onto the destination, so 240x160 into 480x320
            // gives 2 on each axis; the filtered copy is taken from the texture's pixels at this
            // moment.
            matrix.postScale(destRect.width() / sourceRect.width(), destRect.height() / sourceRect.height());
            sprite.scaled = Bitmap.createBitmap(((BitmapImage) texture).bitmap, sourceRect.left, sourceRect.top, sourceRect.width(),
                    sourceRect.height(), matrix, true);
        }
        return sprite;
    }

    @Override
    public void dispose() {
        bitmap = null;
        holder = null;
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void setSource(Texture texture) {
        bitmap = ((BitmapImage) texture).bitmap;
    }

    @Override
    public void releaseSprite(VertexBuffer sprite) {
    }

    @Override
    public void uploadPixels(Buffer source) {
        bitmap.copyPixelsFromBuffer(source);
    }

    @Override
    public void beginFrame(boolean clear) {
        canvas = holder.lockCanvas();
        if (clear)
            canvas.drawColor(Color.BLACK);
    }

    @Override
    public void flush() {
    }

    @Override
    public void drawSprite(VertexBuffer sprite) {
        ScaledSprite scaled = (ScaledSprite) sprite;
        // Without a pre-scaled copy the current source bitmap is stretched from src into dest, and
        // a null src uses the whole bitmap.
        if (scaled.scaled == null)
            canvas.drawBitmap(bitmap, scaled.src, scaled.dest, null);
        else
            canvas.drawBitmap(scaled.scaled, scaled.dest.left, scaled.dest.top, null);
    }

    @Override
    public void pause() {
    }

    @Override
    public void endFrame() {
        holder.unlockCanvasAndPost(canvas);
        // Cleared so no drawing reaches the canvas after it has been posted.
        canvas = null;
    }
}
