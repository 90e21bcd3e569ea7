/*
 * Formats a count of seconds as mm:ss below one hour and as hh:mm:ss from one hour up, capped at
 * 99:59:59, and formats a millisecond timestamp with a caller-supplied SimpleDateFormat pattern in
 * the default locale.
 */
package com.torbelio.voice.mobile.audio;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {

    /**
     * 将秒数格式化为 mm:ss 或 hh:mm:ss
     */
    public static String formatDuration(long duration) {
        String ret = "00:00";
        // Zero and negative durations both give 00:00.
        if (duration <= 0) {
            return ret;
        }
        int secondsTotal = (int) duration;
        int minutes = secondsTotal / 60;
        int hours;
        int seconds;
        if (minutes < 60) {
            seconds = secondsTotal % 60;
            ret = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            hours = minutes / 60;
            // From 100 hours (360000 s) on, the fixed cap is returned; 99 hours still formats
            // normally.
            if (hours > 99) {
                ret = "99:59:59";
            } else {
                minutes = minutes % 60;
                // Example: 3725 s gives 62 minutes, so 1 hour, 2 minutes and 3725 - 3600 - 120 = 5
                // seconds, that is 01:02:05.
                seconds = (int) (duration - (hours * 3600) - (minutes * 60));
                ret = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            }
        }
        return ret;

    }

    public static String formatDate(long timestamp,String fromat){
        // A null or empty pattern returns an empty string instead of formatting.
        if(TextUtils.isEmpty(fromat)){
            return "";
        }

        Date date = new Date(timestamp);
        // A new formatter is built per call, so no instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(fromat, Locale.getDefault());

        return sdf.format(date);
    }

    private static String padTwoDigits(int i) {
        String retStr;
        // Only 0 to 9 get a leading zero; larger and negative values print as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = i + "";
        }
        return retStr;
    }

}
