/*
 * A view on which layout items, each a bitmap in a rectangle, are drawn, selected, moved and
 * resized by touch. Items are painted in list order, and at most one selectedItem is outlined and
 * carries a ResizeHandle in activeHandle; those two are set and cleared together. A press on the
 * handle starts a ResizeTouchHandler. A press elsewhere selects the last-drawn item under the
 * finger and starts a MoveTouchHandler. Move and up events go to whichever handler is active,
 * positions pass through snapToGrid, and listeners hear of item changes and view size changes.
 */
package com.zalvevik.gba.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;

import com.veltavia.asgodcns.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LayoutCanvas extends View {
    ResizeHandle activeHandle;
    private ItemChangeListener itemChangeListener;
    /**
     * Draw order: later items are painted over earlier ones, and itemAt searches from the end so
     * the one on top is hit.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Grid step in pixels for snapToGrid; it must be greater than zero because it is used with the
     * % operator.
     */
    private int gridSize = 16;
    LayoutItem selectedItem;
    private SizeChangeListener sizeChangeListener;
    private TouchHandler touchHandler;
    private final Bitmap resizeIcon;
    final Paint paint = new Paint();

    public LayoutCanvas(Context context) {
        super(context);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws hairline outlines one pixel wide.
        this.paint.setStrokeWidth(0.0f);
        this.paint.setColor(Color.GREEN);
        this.resizeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.resize);
    }

    // Clamps x to [min, max] and snaps it down to the grid; values within one cell of max go to max.
    final int snapToGrid(int x, int min, int max) {
        int clamped;
        if (x >= min) {
            clamped = x;
        } else {
            clamped = min;
        }
        if (clamped > max) {
            clamped = max;
        }
        // With gridSize 16, min 0 and max 100, x 37 snaps to 32. x 97 snaps to 96, which is past
        // 84, so 100 is returned.
        int snapped = clamped - (clamped % this.gridSize);
        if (snapped > max - this.gridSize) {
            return max;
        }
        return snapped;
    }

    /**
     * Scans from the last item backwards, so among overlapping items the one drawn last wins;
     * returns null when no bounds contain the point.
     */
    private LayoutItem itemAt(int x, int y) {
        int i = this.items.size();
        do {
            i--;
            if (i < 0) {
                return null;
            }
        } while (!((LayoutItem) this.items.get(i)).getBounds().contains(x, y));
        return (LayoutItem) this.items.get(i);
    }

    public LayoutItem addItem(Bitmap bitmap, Rect initialBounds) {
        LayoutItem item = new LayoutItem(this, bitmap, initialBounds);
        this.items.add(item);
        // Only the new item's area is repainted.
        invalidate(initialBounds);
        return item;
    }

    public void clearItems() {
        this.items.clear();
        // Drops any gesture in progress along with the selection, so no handler keeps acting on an
        // item that is gone.
        this.touchHandler = null;
        this.selectedItem = null;
        this.activeHandle = null;
        invalidate();
    }

    public void removeItem(LayoutItem item) {
        // The area is invalidated before removal, while the handle still exists, so invalidateItem
        // can also cover the handle's bounds.
        invalidateItem(item);
        this.items.remove(item);
        if (this.selectedItem == item) {
            this.touchHandler = null;
            this.selectedItem = null;
            this.activeHandle = null;
        }
    }

    public void bringToFront(LayoutItem item) {
        // Moves the item to index 0, which is drawn first and searched last by itemAt; an item not
        // in the list is left alone.
        if (this.items.remove(item)) {
            this.items.add(0, item);
            invalidateItem(item);
        }
    }

    void invalidateItem(LayoutItem item) {
        invalidate(item.getBounds());
        if (item == this.selectedItem) {
            // When the item is selected, the handle's area is repainted too, since the handle is
            // drawn with the selection.
            invalidate(this.activeHandle.getBounds());
        }
    }

    void notifyItemChanged(LayoutItem item) {
        if (this.itemChangeListener != null) {
            this.itemChangeListener.onItemChanged(item);
        }
    }

    public List getAllItems() {
        // Returns the live list rather than a copy, so callers see later additions and removals.
        return this.items;
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The context menu receives whatever item is selected at that moment, which may be null.
        ItemContextInfo info = new ItemContextInfo();
        info.item = this.selectedItem;
        return info;
    }

    public LayoutItem getCurrentItem() {
        return this.selectedItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ((LayoutItem) it.next()).draw(canvas, this.paint);
        }
        if (this.selectedItem != null) {
            Rect bounds = this.selectedItem.getBounds();
            // The outline is inset by one pixel so the stroke stays inside the item's bounds.
            canvas.drawRect(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1, this.paint);
            this.activeHandle.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if (this.sizeChangeListener != null) {
            this.sizeChangeListener.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int x;
        int y;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) e.getX();
                y = (int) e.getY();
                // A press inside the handle takes priority over any item under it. Otherwise the
                // press selects the hit item, or clears the selection when it hits nothing, and
                // starts a move only when an item was hit.
                if (this.activeHandle == null || !this.activeHandle.getBounds().contains(x, y)) {
                    setCurrentItem(itemAt(x, y));
                    if (this.selectedItem != null) {
                        this.touchHandler = new MoveTouchHandler(this, this.selectedItem);
                    }
                } else {
                    this.touchHandler = new ResizeTouchHandler(this, this.activeHandle);
                }
                if (this.touchHandler != null) {
                    this.touchHandler.onPress(x, y);
                }
                // Only a move gesture falls through to View.onTouchEvent, which lets the base view
                // track the press, including long presses. Resize presses and presses on empty
                // space are consumed here.
                if (!(this.touchHandler instanceof MoveTouchHandler)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.touchHandler != null) {
                    this.touchHandler.onRelease();
                    // The handler is dropped after release, so move events that arrive without a
                    // new press do nothing.
                    this.touchHandler = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchHandler != null) {
                    this.touchHandler.onDrag((int) e.getX(), (int) e.getY());
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Repaints the old and new item areas and builds a fresh ResizeHandle for the new item.
     * Passing null clears the selection, and selecting the current item again changes nothing.
     */
    public void setCurrentItem(LayoutItem item) {
        if (this.selectedItem != item) {
            if (this.selectedItem != null) {
                invalidateItem(this.selectedItem);
            }
            this.selectedItem = item;
            this.activeHandle = null;
            if (item != null) {
                this.activeHandle = new ResizeHandle(this, this.resizeIcon, item);
                invalidateItem(item);
            }
        }
    }

    public void setGridSize(int gridSize) {
        // Takes effect on the next snapToGrid call; items already placed are not re-snapped.
        this.gridSize = gridSize;
    }

    public void setOnItemChangeListener(ItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    public void setOnSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }
}
