package com.solvifen.alaya.video.image;

import android.view.MotionEvent;

/**
 * 视频界面的触摸工具
 */
public class VideoUtils {

    /** Distance in pixels between the first two pointers of the event. */
    public static float getTwoFingerSpacing(MotionEvent event) {
        // The event must hold at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
