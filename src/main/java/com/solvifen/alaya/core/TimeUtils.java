/*
 * Static formatting, parsing and throttling helpers that run the same code as the methods of the
 * same name in DateTimeUtils. The throttle timestamps here are separate statics, so a throttle in
 * this class and one in DateTimeUtils never affect each other.
 */
package com.solvifen.alaya.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static long lastTapTime = 0l;
    private static long lastThrottleTime = 0l;

    /**
     * Uses the default locale, so digits and names follow the device settings.
     */
    public static String formatNow(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentDateTime() {
        // Two spaces separate the date from the time, which matters to any caller that splits the
        // result on spaces.
        return formatNow("yyyy-MM-dd  HH:mm:ss");
    }

    /**
     * Formate 毫秒 to 日期
     *
     * @param millisec
     * @return
     */
    public static String formatDate(long millisec) {
        // Formats in the device default time zone, so the same millis can give a different day on
        // another device.
        Date dt = new Date(millisec);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(dt);
    }

    /**
     * Formate Elapsed Time .
     *
     * @param millis
     * @return
     */
    public static String formatElapsedTime(long millis) {
        String strRecordingTime = "";
        // Hours are always shown and padded to two digits: 65,000 ms gives "00:01:05", and
        // 3,725,000 ms gives "01:02:05".
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        //---display hours
        if (hours >= 0 && hours < 10) {
            strRecordingTime = "0" + hours + ":";
        } else {
            strRecordingTime = hours + ":";
        }
        //--display minutues 0..60
        if (hours > 0) {
            minutes = minutes % 60;
        }
        if (minutes >= 0 && minutes < 10) {
            strRecordingTime += "0" + minutes + ":";
        } else {
            strRecordingTime += minutes + ":";
        }
        //--- display second 0..60
        seconds = seconds % 60;
        if (seconds >= 0 && seconds < 10) {
            strRecordingTime += "0" + seconds;
        } else {
            strRecordingTime += seconds;
        }
        return strRecordingTime;
    }

    /**
     * 将“03:32:04.360”的字符串时间解析为毫秒,不完善!!!
     *
     * @param time
     * @return
     */
    public static long parseTimeToMillis(String time) {
        long totalTime = 0;
        if (time == null || time.equals("")) {
            return 0;
        }
        try {
            String[] arr = time.split(":");
            // Splitting on ":" and then on the dot gives hh, mm, ss and the fraction:
            // "03:32:04.360" gives 12,724,360 ms.
            String[] mandms = arr[2].split("\\.");

            long hh = Long.valueOf(arr[0]);
            long mm = Long.valueOf(arr[1]);
            long ss = Long.valueOf(mandms[0]);
            long ms = Long.valueOf(mandms[1]);
            totalTime = hh * 3600 * 1000 + mm * 60 * 1000 + ss * 1000 + ms;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalTime;
    }


    /**
     * 判断是否限时点击.
     *
     * @param times the times
     * @return true, if is throttled
     */
    public static boolean isThrottled(long times) {
        //时间控制
        long time = System.currentTimeMillis();
        long timeD = time - lastThrottleTime;
        // The call is throttled only for a positive gap below `times`. A gap of zero or less is
        // let through and resets the mark.
        if (0 < timeD && timeD < times) {
            return true;
        }
        lastThrottleTime = time;
        return false;

    }

    /**
     * 判断是否双击.
     *
     * @param times the times
     * @return true, if is throttled
     */
    public static boolean isTapThrottled(long times) {
        //时间控制
        long time = System.currentTimeMillis();
        // The logic is the same as isThrottled, but lastTapTime is kept separately, so a tap check
        // never resets the click throttle.
        long timeD = time - lastTapTime;
        if (0 < timeD && timeD < times) {
            return true;
        }
        lastTapTime = time;
        return false;
    }

}
