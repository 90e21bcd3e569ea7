/*
 * Feeds each touch on a view to a GestureDetector made on the first touch, which reports a single
 * tap or a long press through the callback.
 */
package com.torbelio.library.ui.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into a single tap or a long press.
 */
public class GestureTouchListener implements View.OnTouchListener {

    public interface GestureCallback {
        void onSingleTap();

        void onLongPress();
    }

    private final GestureCallback callback;
    private GestureDetector detector;

    public GestureTouchListener(GestureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector needs a Context, so it is built from the first touched view; later touches
        // reuse it.
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event keeps the rest of the gesture coming, without which
                    // no tap or long press would be seen.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    callback.onSingleTap();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    callback.onLongPress();
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
