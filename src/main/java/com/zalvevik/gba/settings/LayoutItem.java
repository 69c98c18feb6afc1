/*
 * One element of a LayoutCanvas: a bitmap stretched into a mutable bounds rectangle, with a tag, a
 * minimum size and a flag for keeping the bitmap's aspect ratio. setBounds and setKeepAspect
 * repaint through the owner and notify its item listener. adjustRect, used while resizing, only
 * writes the rectangle and leaves repainting to its caller. The Rect passed to the constructor is
 * kept and changed in place, and getBounds returns that same object.
 */
package com.zalvevik.gba.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class LayoutItem {
    private final Rect bounds;
    private final Bitmap bitmap;
    private Object tag;
    /**
     * Starts true; it is cleared by setKeepAspect(false), or by updateAspect when the bounds do
     * not match the bitmap's ratio.
     */
    private boolean keepAspect;
    private int minWidth;
    private int minHeight;
    final LayoutCanvas owner;

    LayoutItem(LayoutCanvas owner, Bitmap bitmap, Rect initialBounds) {
        this.owner = owner;
        this.keepAspect = true;
        this.bitmap = bitmap;
        this.bounds = initialBounds;
    }

    /**
     * Enforced only by adjustRect; setBounds and setKeepAspect do not check these minimums.
     */
    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public void setBounds(int left, int top, int width, int height) {
        // Nothing is repainted or reported when the rectangle is unchanged. Otherwise the old area
        // is invalidated before the change and the new one after it, and the handle is moved if
        // this item is selected.
        if (this.bounds.left != left || this.bounds.top != top || this.bounds.width() != width || this.bounds.height() != height) {
            this.owner.invalidateItem(this);
            this.bounds.left = left;
            this.bounds.top = top;
            this.bounds.right = left + width;
            this.bounds.bottom = top + height;
            if (this.owner.selectedItem == this) {
                this.owner.activeHandle.reposition();
            }
            this.owner.invalidateItem(this);
            this.owner.notifyItemChanged(this);
        }
    }

    void draw(Canvas canvas, Paint paint) {
        canvas.drawBitmap(this.bitmap, null, this.bounds, paint);
    }

    // Bit 1 of grabPos set: the right edge moves, else the left; bit 2 set: the bottom edge moves, else the top.
    void adjustRect(Rect rect, int grabPos) {
        int height = rect.height();
        int width = rect.width();
        if (width < this.minWidth) {
            width = this.minWidth;
        }
        if (this.keepAspect) {
            // Height follows width by the bitmap's ratio: a 64x32 bitmap at width 100 gives height
            // 50. If that exceeds the canvas height, height is capped to it and width is
            // recomputed. minHeight is applied afterwards and can override the ratio.
            height = (this.bitmap.getHeight() * width) / this.bitmap.getWidth();
            if (height > this.owner.getHeight()) {
                height = this.owner.getHeight();
                width = (this.bitmap.getWidth() * height) / this.bitmap.getHeight();
            }
        }
        if (height < this.minHeight) {
            height = this.minHeight;
        }
        // The edge opposite the grabbed one stays fixed and the grabbed edge is placed from the
        // corrected size; with grabPos 0 the right and bottom edges keep their positions.
        if ((grabPos & 1) == 0) {
            rect.left = rect.right - width;
        } else {
            rect.right = rect.left + width;
        }
        if ((grabPos & 2) == 0) {
            rect.top = rect.bottom - height;
        } else {
            rect.bottom = rect.top + height;
        }
        this.bounds.set(rect);
    }

    public void setTag(Object o) {
        this.tag = o;
    }

    public void setKeepAspect(boolean keepAspect) {
        int newWidth;
        int newHeight;
        this.keepAspect = keepAspect;
        // Turning the flag on recomputes the size from the current width, as adjustRect does, then
        // recentres the item on its old centre, snapped to the grid inside the canvas. Turning it
        // off changes nothing else.
        if (this.keepAspect) {
            int width = this.bounds.width();
            int height = (this.bitmap.getHeight() * width) / this.bitmap.getWidth();
            if (height > this.owner.getHeight()) {
                int canvasHeight = this.owner.getHeight();
                newWidth = (this.bitmap.getWidth() * canvasHeight) / this.bitmap.getHeight();
                newHeight = canvasHeight;
            } else {
                newWidth = width;
                newHeight = height;
            }
            setBounds(this.owner.snapToGrid(this.bounds.centerX() - (newWidth / 2), 0, this.owner.getWidth() - newWidth), this.owner.snapToGrid(this.bounds.centerY() - (newHeight / 2), 0, this.owner.getHeight() - newHeight), newWidth, newHeight);
        }
    }

    public boolean isKeepAspect() {
        return this.keepAspect;
    }

    public void updateAspect() {
        // Integer division truncates, so the flag is set only when the height equals the truncated
        // value exactly; a 64x32 bitmap at width 101 needs height 50.
        this.keepAspect = (this.bounds.width() * this.bitmap.getHeight()) / this.bitmap.getWidth() == this.bounds.height();
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public Object getTag() {
        return this.tag;
    }
}
