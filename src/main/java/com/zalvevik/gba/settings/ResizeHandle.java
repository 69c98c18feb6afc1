package com.zalvevik.gba.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The resize icon at one corner of the selected item, outside it where the canvas has room.
 */
final class ResizeHandle {
    final LayoutItem item;
    int corner;
    private final LayoutCanvas owner;
    private final Bitmap icon;
    private final Rect bounds = new Rect();

    ResizeHandle(LayoutCanvas owner, Bitmap icon, LayoutItem item) {
        this.owner = owner;
        this.icon = icon;
        this.item = item;
        reposition();
    }

    Rect getBounds() {
        return this.bounds;
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(this.icon, null, this.bounds, null);
    }

    /**
     * Picks the corner again: the right and bottom edges unless only the left or top side has
     * room for the icon.
     */
    void reposition() {
        Rect rect = this.item.getBounds();
        this.corner = 0;
        if (rect.right + this.icon.getWidth() <= this.owner.getWidth() || rect.left < this.icon.getWidth()) {
            this.corner |= 1;
        }
        if (rect.bottom + this.icon.getHeight() <= this.owner.getHeight() || rect.top < this.icon.getHeight()) {
            this.corner |= 2;
        }
        followResize();
    }

    /**
     * Keeps the corner and moves the icon with it; where there is no room outside the item the
     * icon is pulled inside the canvas.
     */
    void followResize() {
        Rect rect = this.item.getBounds();
        int width = this.icon.getWidth();
        int height = this.icon.getHeight();
        int x = (this.corner & 1) != 0 ? rect.right : rect.left - width;
        int y = (this.corner & 2) != 0 ? rect.bottom : rect.top - height;
        x = Math.max(0, Math.min(x, this.owner.getWidth() - width));
        y = Math.max(0, Math.min(y, this.owner.getHeight() - height));
        this.bounds.set(x, y, x + width, y + height);
    }
}
