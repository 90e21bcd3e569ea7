/*
 * Wraps single-value reads and writes on whatever SharedPreferences the caller passes in, keeping
 * no state of its own. The get and put overloads forward to the typed int or String methods, and
 * each put makes and applies its own editor.
 */
package com.torbelio.library.media2;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of a given SharedPreferences; writes are applied in the
 * background.
 */
public class PrefsHelper {

    public static String getString(SharedPreferences prefs, String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Each put opens a separate editor, so several puts in a row are several apply calls, not one
     * batch.
     */
    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException here
     * instead of returning the default.
     */
    public static int getInt(SharedPreferences prefs, String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The overload is chosen by the static type of the default or value: get(prefs, key, 5) reads
     * an int, while get(prefs, key, "x") reads a String.
     */
    public static int get(SharedPreferences prefs, String key, int defaultValue) {
        return getInt(prefs, key, defaultValue);
    }

    public static String get(SharedPreferences prefs, String key, String defaultValue) {
        return getString(prefs, key, defaultValue);
    }

    public static void put(SharedPreferences prefs, String key, int value) {
        putInt(prefs, key, value);
    }

    public static void put(SharedPreferences prefs, String key, String value) {
        putString(prefs, key, value);
    }
}
