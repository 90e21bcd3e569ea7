/*
 * Classifies the screen as tall from its height-to-width ratio and scales width percentages by
 * 1.125 on tall screens. isFullScreen uses a threshold of 1.9, while both percent converters use
 * the lower 16:9 threshold, so a 2:1 screen counts as tall only for the converters.
 */
package com.solvifen.alaya.core;

import android.graphics.Point;

public class ScreenUtils {
    private static final double ratio16to9 = 1.7777777777777777d;
    private static final double fullScreenScale = 1.125d;
    private static final double fullScreenRatioThreshold = 1.9d;

    public static boolean isFullScreen() {
        Point point = ResourceUtils.getScreenSize();
        int sh = ResourceUtils.getStatusBarHeight();
        int nh = ResourceUtils.getNavigationBarHeight();
        LogUtils.e("ScreenUtil", "sh = " + sh + " nh = " + nh);
        // A 1080 x 2340 screen gives a ratio of 2.1667, which is at least 1.9, so it counts as
        // full screen. The status bar and navigation bar heights are only logged.
        double ratio = (double)point.y / point.x;
        LogUtils.e("ScreenUtil", "width = " + point.x + " height = " + point.y + " ratio = " + ratio);
        return ratio >= fullScreenRatioThreshold;
    }

    public static double scaleForFullScreen(double dpercent) {
        return isFullScreen() ? dpercent * fullScreenScale : dpercent;
    }

    public static int percentToWidthPixels(double dpercent) {
        int result = 0;
        Point point = ResourceUtils.getScreenSize();
        // A 1080 x 2160 screen (ratio 2.0) passes the 16:9 test, so 0.5 becomes 0.5625, and 1080 *
        // 0.5625 = 607.5 truncates to 607 px.
        boolean isFullSize =  (double)point.y / point.x > ratio16to9;
        if (isFullSize) {
            dpercent = dpercent * fullScreenScale;
        }
        result = (int)(point.x * dpercent);
        return result;
    }

    /**
     * Computes exactly what percentToWidthPixels computes.
     */
    public static int percentToWidthPixelsScaled(double dpercent) {
        int result = 0;
        Point point = ResourceUtils.getScreenSize();
        boolean isFullSize =  (double)point.y / point.x > ratio16to9;
        if (isFullSize) {
            dpercent = dpercent * fullScreenScale;
        }
        result = (int)(point.x * dpercent);
        return result;
    }
}
