package com.torbelio.library.media2;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口设置：全屏与屏幕常亮
 */
public class ScreenUtils {

    /**
     * Hides the status bar when true, shows it again when false.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        setFlag(activity.getWindow(), WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen);
    }

    /**
     * Keeps the screen from turning off while this window shows when true; lets it sleep when
     * false.
     */
    public static void setScreenAlwaysOn(Activity activity, boolean alwaysOn) {
        setFlag(activity.getWindow(), WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, alwaysOn);
    }

    /**
     * The record screen's window: kept on for as long as it shows, full screen or not as given.
     */
    public static void configureWindow(Activity activity, boolean fullScreen) {
        // Only this window keeps the screen on; the flag ends with the window.
        setScreenAlwaysOn(activity, true);
        setFullScreen(activity, fullScreen);
    }

    /**
     * Adding or clearing a flag twice has the same effect as doing it once.
     */
    private static void setFlag(Window window, int flag, boolean on) {
        if (on) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }
}
