/*
 * Static accessors for app resources and display metrics, all resolved through RecordApp's
 * context. The Resources object is fetched once and cached. The screen size reuses one Point but
 * re-reads the display metrics on each call, so every caller shares and sees that same mutable
 * object. Negative resource ids get defaults instead of a lookup, and the bar heights come from
 * the platform's named dimension resources.
 */
package com.solvifen.alaya.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torbelio.record.RecordApp;

public class ResourceUtils {
    private static Resources mResources = null;

    public static Resources getResources() {
        if (null == mResources) {
            mResources = RecordApp.getContext().getResources();
        }
        return mResources;
    }

    public static String getString(int resouceId) {
        String strReturn = "";
        // Negative ids return the empty string. Other ids go to Resources, which throws for an
        // unknown id.
        if (resouceId < 0) {
            return strReturn;
        }
        return getResources().getString(resouceId);
    }
    public static int getColor(int colorId) {
        int resourceColor = colorId;
        // A negative id falls back to the platform transparent color, so the result is 0, which is
        // fully transparent.
        if (colorId < 0){
            resourceColor = android.R.color.transparent;
        }
        return getResources().getColor(resourceColor);
    }

    public static Drawable getDrawable(int drawableId) {
        if (drawableId < 0) {
            return null;
        }
        return getResources().getDrawable(drawableId);
    }

    private static Point cachedScreenSize = null;

    public static Point getScreenSize() {
        if (null == cachedScreenSize) {
            cachedScreenSize = new Point(0, 0);
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) RecordApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        cachedScreenSize.x = metric.widthPixels; // 屏幕宽度（像素）
        cachedScreenSize.y = metric.heightPixels; // 屏幕高度（像素）
        return cachedScreenSize;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such resource, which leaves the height
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        // The check only tests whether the bool resource exists, by its non-zero id; the value of
        // the bool is not read.
        int rid = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (rid != 0) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = getResources().getDimensionPixelSize(resourceId);

        }
        return result;
    }
}
