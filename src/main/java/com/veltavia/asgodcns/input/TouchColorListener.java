/*
 * Gives the banner button's text a pressed look: on touch down it turns opaque light grey (180,
 * 180, 180), and on up or cancel it returns to buttonTextColor. Returning false leaves the event
 * unconsumed, so the view's own click handling still runs.
 */
package com.veltavia.asgodcns.input;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class TouchColorListener implements View.OnTouchListener {
    final TouchSetupRunnable owner;

    TouchColorListener(TouchSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // owner.owner reaches the banner view through the TouchSetupRunnable that created
                // this listener.
                owner.owner.buttonText.setTextColor(Color.argb(255, 180, 180, 180));
                break;
            case MotionEvent.ACTION_UP:
                owner.owner.buttonText.setTextColor(owner.owner.buttonTextColor);
                break;
            case MotionEvent.ACTION_CANCEL:
                owner.owner.buttonText.setTextColor(owner.owner.buttonTextColor);
                break;
        }
        return false;
    }
}
