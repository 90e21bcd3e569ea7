/*
 * Wraps android.util.Log so that each log call is dropped unless RecordApp.isDebug() returns true.
 * The one-argument variants write under defaultTag. Besides the level wrappers, it can log the
 * current stack, log or assert whether the caller is on the main thread, and split long messages
 * into chunks.
 */
package com.solvifen.alaya.core;

import android.os.Looper;
import android.util.Log;

import com.torbelio.record.RecordApp;

public class LogUtils {
    public static String defaultTag = "record_library";
    public static void d(String tag, String msg) {
        if (RecordApp.isDebug()) {
            Log.d(tag, msg);
        }
    }
    public static void d(String msg) {
        if (RecordApp.isDebug()) {
            Log.d(defaultTag, msg);
        }
    }
    public static void i(String tag, String msg) {
        if (RecordApp.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (RecordApp.isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        if (RecordApp.isDebug()) {
            Log.i(defaultTag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (RecordApp.isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg) {
        if (RecordApp.isDebug()) {
            Log.v(defaultTag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (RecordApp.isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg) {
        if (RecordApp.isDebug()) {
            Log.w(defaultTag, msg);
        }
    }

    public static void e(String msg) {
        if (RecordApp.isDebug()) {
            Log.e(defaultTag, msg);
        }
    }

    public static void logStackTrace() {
        if (RecordApp.isDebug())
        {
            // A new Throwable captures the caller's stack without being thrown.
            Throwable throwable = new Throwable();
            Log.w(defaultTag, Log.getStackTraceString(throwable));
        }
    }

    public static void logMainThreadState() {
        if (RecordApp.isDebug())
        {
            Log.w(defaultTag, "isMainThread :" +(Looper.getMainLooper() == Looper.myLooper()) );
        }
    }

    /**
     * Unlike the logging methods, this check also runs when debug is off. It throws on any thread
     * whose looper is not the main one, including a thread that has no looper.
     */
    public static void assertMainThread()
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            throw new RuntimeException("Must be main thread");
        }
    }

    /**
     * Logs at info level, not debug, in chunks of showCount characters, recursing while the
     * remainder is still longer than showCount. For example, 250 characters with showCount 100
     * print as 100, 100 and 50. It expects a non-null log and a positive showCount.
     */
    public static void d(String tag, String log, int showCount) {
        if (RecordApp.isDebug()) {
            if (log.length() > showCount) {
                String show = log.substring(0, showCount);
                Log.i(tag, "" + show);
                if ((log.length() - showCount) > showCount){//剩下的文本还是大于规定长度
                    String partLog = log.substring(showCount, log.length());
                    d(tag, partLog, showCount);
                } else {
                    String surplusLog = log.substring(showCount, log.length());
                    Log.i(tag, "" + surplusLog);
                }
            } else {
                Log.i(tag, "" + log);
            }
        }
    }

}
