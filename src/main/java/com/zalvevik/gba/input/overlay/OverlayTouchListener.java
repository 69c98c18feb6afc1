package com.zalvevik.gba.input.overlay;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listens to touch events on the view of the TouchOverlay.  A finger going down is bound to
 * the control nearest to it; the control is released when that finger goes up, or when the
 * whole gesture ends.  After each handled event the key states of all bound controls are
 * combined and reported to the overlay.
 */
class OverlayTouchListener implements View.OnTouchListener {

	final TouchOverlay overlay;

	OverlayTouchListener (TouchOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TouchControl touchedControl;
		int keys = 0;
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_MOVE || actionCode == MotionEvent.ACTION_OUTSIDE) {
			// Keep reporting keys.
		}
		else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
			// The whole gesture ended, so every bound control is released, not only the one for
			// this pointer.
			for (int i = 0, n = this.overlay.pointers.size(); i < n; ++i) {
				touchedControl = (TouchControl)this.overlay.pointers.valueAt(i);
				touchedControl.release();
			}
			this.overlay.pointers.clear();
		}
		else if (actionCode == MotionEvent.ACTION_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP)
		{
			// The pointer index is packed into the action bits; for ACTION_DOWN it is always 0.
			int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerId = MotionEventCompat.getPointerId(event, index);
			if (actionCode != MotionEvent.ACTION_POINTER_UP)
			{
				float x = MotionEventCompat.getX(event, index);
				float y = MotionEventCompat.getY(event, index);
				touchedControl = this.overlay.findControl(x, y);
				if (touchedControl != null) {
					// A touch that finds no control binds nothing and so contributes no keys.
					this.overlay.pointers.put(pointerId, touchedControl);
				}
			} else {
				touchedControl = (TouchControl)this.overlay.pointers.get(pointerId);
				if (touchedControl != null) {
					touchedControl.release();
					this.overlay.pointers.delete(pointerId);
				}
			}
		} else {
			// explicitly reject other actions
			return false;
		}

		int pointerCount = event.getPointerCount();
		// Keys are rebuilt from all bound pointers on every event, so a moving finger updates its
		// own control's state while other fingers keep theirs.
		for (int i = 0; i < pointerCount; ++i) {
			int pointerId = MotionEventCompat.getPointerId(event, i);
			touchedControl = (TouchControl)this.overlay.pointers.get(pointerId);
			if (touchedControl != null) {
				float x = MotionEventCompat.getX(event, i);
				float y = MotionEventCompat.getY(event, i);
				keys |= touchedControl.getStateAt(x, y);
			}
		}
		this.overlay.updateKeys(keys);
		return true;
	}

}
