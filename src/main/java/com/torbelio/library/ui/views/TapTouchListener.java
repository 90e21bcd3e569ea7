package com.torbelio.library.ui.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into a single tap or a double tap; a single tap is reported once it
 * is clear no second tap follows.
 */
public class TapTouchListener implements View.OnTouchListener {

    public interface OnTapListener {
        void onSingleTap();

        void onDoubleTap();
    }

    private final OnTapListener listener;
    private GestureDetector detector;

    public TapTouchListener(OnTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Built on the first touch because the detector needs a Context, and that comes from the
        // touched view.
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    listener.onSingleTap();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    listener.onDoubleTap();
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
