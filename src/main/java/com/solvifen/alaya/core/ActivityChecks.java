package com.solvifen.alaya.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.torbelio.record.RecordApp;

import java.util.List;

/**
 * App state checks: the activity on top, library set-up, version name and music volume.
 */
public class ActivityChecks {

    /**
     * True when the activity is the top activity of the app's running task.
     */
    public static boolean isForeground(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && top.equals(activity.getComponentName());
    }

    /**
     * True once RecordApp.init has stored the application context.
     */
    public static boolean isInitialized() {
        try {
            return RecordApp.getContext() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package info is not found.
            return "";
        }
    }

    /**
     * The music volume on the 0..100 scale of the screens' volume bars.
     */
    public static int getCurrentVolume() {
        // Integer division truncates. For example, index 7 of max 15 gives 700 / 15 = 46.
        return audioManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                / audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setCurrentVolume(int volume) {
        // This also truncates: 46 with max 15 gives 690 / 100 = 6. Flags 0 means no volume panel
        // is shown.
        audioManager().setStreamVolume(AudioManager.STREAM_MUSIC,
                volume * audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
    }

    private static AudioManager audioManager() {
        return (AudioManager) RecordApp.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
