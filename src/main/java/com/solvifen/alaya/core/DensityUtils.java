/*
 * Converts dp and sp values to whole pixels. Most methods use the system display metrics; the
 * dp2px overload that takes a Context uses that context's metrics instead. The results are
 * truncated toward zero, not rounded.
 */
package com.solvifen.alaya.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp and sp to pixels with the display metrics of the system resources.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // The cast drops the fraction: for example, 10 dp at density 2.625 gives 26.25, which
        // becomes 26 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int sp2px(float sp) {
        return spToPx(sp);
    }
}
