/*
 * Drags a layout item across the canvas while keeping the offset between the finger and the item's
 * top-left corner recorded at the press, so the item does not jump to the finger. onPress must run
 * before onDrag. Each drag snaps the new corner to the grid inside the canvas. When the corner has
 * moved, it repaints, moves the resize handle, notifies listeners and cancels the pending long
 * press so a drag does not open the context menu.
 */
package com.zalvevik.gba.settings;

import android.graphics.Rect;

class MoveTouchHandler implements TouchHandler {
    private int grabX;
    private int grabY;
    private final LayoutItem item;
    final LayoutCanvas owner;

    public MoveTouchHandler(LayoutCanvas layoutCanvas, LayoutItem item) {
        this.owner = layoutCanvas;
        this.item = item;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onPress(int x, int y) {
        Rect rect = this.item.getBounds();
        this.grabX = x - rect.left;
        this.grabY = y - rect.top;
    }

    @Override
    public void onDrag(int x, int y) {
        Rect rect = this.item.getBounds();
        // The maximum is the canvas size minus the item size, so the item stays fully inside the
        // canvas.
        int newLeft = this.owner.snapToGrid(x - this.grabX, 0, this.owner.getWidth() - rect.width());
        int newTop = this.owner.snapToGrid(y - this.grabY, 0, this.owner.getHeight() - rect.height());
        if (newLeft != rect.left || newTop != rect.top) {
            this.owner.invalidateItem(this.item);
            rect.offsetTo(newLeft, newTop);
            this.owner.activeHandle.reposition();
            this.owner.invalidateItem(this.item);
            this.owner.notifyItemChanged(this.item);
            this.owner.cancelLongPress();
        }
    }
}
