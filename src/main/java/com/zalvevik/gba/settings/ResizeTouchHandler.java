/*
 * Resizes a layout item by dragging a corner of its ResizeHandle. onPress saves a copy of the
 * starting bounds and touch point. Each drag applies the total offset to that copy, moving only
 * the edges chosen by the corner bits, each snapped to the grid. LayoutItem.adjustRect then
 * enforces the minimum size and aspect ratio, so each result depends only on the total offset, not
 * on earlier snaps.
 */
package com.zalvevik.gba.settings;

import android.graphics.Rect;

class ResizeTouchHandler implements TouchHandler {
    private final int direction;
    private final LayoutItem item;
    private Rect startRect;
    private int startX;
    private int startY;
    final LayoutCanvas owner;
    private final ResizeHandle handle;
    private final Rect tempRect;

    public ResizeTouchHandler(LayoutCanvas layoutCanvas, ResizeHandle handle) {
        this.owner = layoutCanvas;
        this.tempRect = new Rect();
        this.handle = handle;
        this.direction = handle.corner;
        this.item = handle.item;
    }

    @Override
    public void onRelease() {
        // During the drag the handle only follows via followResize; on release it is repositioned
        // to the final bounds, with repaints before and after.
        this.owner.invalidateItem(this.item);
        this.handle.reposition();
        this.owner.invalidateItem(this.item);
    }

    @Override
    public void onPress(int x, int y) {
        this.startRect = new Rect(this.item.getBounds());
        this.startX = x;
        this.startY = y;
    }

    @Override
    public void onDrag(int x, int y) {
        int dx = x - this.startX;
        int dy = y - this.startY;
        this.tempRect.set(this.startRect);
        if ((this.direction & 1) == 0) {
            this.tempRect.left = this.owner.snapToGrid(this.tempRect.left + dx, 0, this.owner.getWidth());
        } else {
            this.tempRect.right = this.owner.snapToGrid(this.tempRect.right + dx, 0, this.owner.getWidth());
        }
        if ((this.direction & 2) == 0) {
            this.tempRect.top = this.owner.snapToGrid(this.tempRect.top + dy, 0, this.owner.getHeight());
        } else {
            this.tempRect.bottom = this.owner.snapToGrid(this.tempRect.bottom + dy, 0, this.owner.getHeight());
        }
        // Skips repainting and notification when the snapped rectangle already equals the item's
        // bounds.
        if (!this.tempRect.equals(this.item.getBounds())) {
            this.owner.invalidateItem(this.item);
            this.item.adjustRect(this.tempRect, this.direction);
            this.handle.followResize();
            this.owner.invalidateItem(this.item);
            this.owner.notifyItemChanged(this.item);
        }
    }
}
