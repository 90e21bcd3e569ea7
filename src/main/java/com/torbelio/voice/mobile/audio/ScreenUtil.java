/*
 * Measures the display through the window manager and derives width-based sizes, enlarging a
 * percentage by 1.125 on screens taller than 16:9. Both getScreenSize overloads refill one shared
 * Point and return it, so every caller holds the same instance and a later call overwrites values
 * an earlier caller kept.
 */
package com.torbelio.voice.mobile.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torbelio.voice.mobile.base.ApiUtil;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    /**
     * Shared result for both overloads; created on the first call, then changed in place.
     */
    private static Point screenSize = null;
    private static double fullScreenRatio = 16 / 9.0;
    private static double scaleFactor = 1.125;

    public static Point getScreenSize(Activity activity) {
        if (screenSize == null) {
            screenSize = new Point(0, 0);
        }
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenSize.x = metric.widthPixels;
        screenSize.y = metric.heightPixels;
        return screenSize;
    }

    /**
     * Uses the application context from ApiUtil instead of an Activity, so it can be called
     * without one.
     */
    public static Point getScreenSize() {
        if (screenSize == null) {
            screenSize = new Point(0, 0);
        }
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) ApiUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        screenSize.x = metric.widthPixels;
        screenSize.y = metric.heightPixels;
        return screenSize;
    }

    /**
     * 是否全面屏
     *
     * @return true 代表当前屏幕是全面屏
     */
    public static boolean isFullScreen() {
        Point point = getScreenSize();
        // Height over width: a 1080x2340 portrait screen gives about 2.17, above 16/9 (about
        // 1.78), so it counts as full screen; 1080x1920 equals 16/9 exactly and does not. In
        // landscape the ratio is below 1, so the result is false.
        double ratio = point.y / (double) point.x;
        return ratio > fullScreenRatio;
    }

    public static double scaleIfFullScreen(double dpercent) {
        if (isFullScreen()) {
            dpercent *= scaleFactor;
        }
        return dpercent;
    }

    /**
     * Example: 0.5 on a 1080x2340 screen becomes 0.5625, giving (int)(1080 * 0.5625) = 607 px; on
     * 1080x1920 it gives 540 px. The cast truncates.
     */
    public static int percentOfWidth(double dpercent) {
        Point point = getScreenSize();
        double ratio = point.y / (double) point.x;
        boolean isFullScreen = ratio > fullScreenRatio;
        if (isFullScreen) {
            dpercent *= scaleFactor;
        }
        return (int) (point.x * dpercent);
    }

    /**
     * Computes exactly what percentOfWidth does.
     */
    public static int percentOfWidthScaled(double dpercent) {
        Point point = getScreenSize();
        double ratio = point.y / (double) point.x;
        boolean isFullScreen = ratio > fullScreenRatio;
        if (isFullScreen) {
            dpercent *= scaleFactor;
        }
        return (int) (point.x * dpercent);
    }
}
