/*
 * Logging helpers that write to Android's Log only when SDKHelper reports debug mode; the
 * single-argument overloads use the fixed tag SWLog.
 */
package com.solvifen.swiss.util;

import android.util.Log;

import com.solvifen.swiss.sdk.SDKHelper;

/**
 * 日志工具
 */
public class Logger {

    private static final String tag = "SWLog";

    public static void e(String tag, String msg) {
        if (SDKHelper.isDebugMode()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (SDKHelper.isDebugMode()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void i(String msg) {
        i(tag, msg);
    }
}
