/*
 * Static helpers that turn millisecond and second counts into clock-style strings, format and
 * parse dates with SimpleDateFormat, convert GMT server timestamps to local time, and gate
 * repeated taps by time. Each formatting method builds a new SimpleDateFormat per call, so no
 * formatter object is shared between threads. The duration formatters split a count into hours,
 * minutes and seconds by integer division and zero-pad each part to two digits. The two throttle
 * methods keep separate static timestamps, so the click gate and the double-tap gate never reset
 * each other.
 */
package com.solvifen.alaya.core;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Times of the last tap and click that were let through. Both start at zero, so the first call
     * sees a gap equal to the current epoch time.
     */
    private static long lastTapTime = 0l;
    private static long lastThrottleTime = 0l;

    public static String formatMinutesSeconds(long totalTime) {
        // Minutes are not wrapped into hours: 3,725,000 ms is 3725 s, which gives 62:05.
        long totalSeconds = totalTime / 1000;
        long totalminute = totalSeconds / 60;
        long totalsecond = totalSeconds % 60;
        return String.format("%02d:%02d", totalminute, totalsecond);
    }


    public static String getCurrentDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sDateFormat.format(new Date());
    }

    public static String formatNow(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentDateTime() {
        // Two spaces separate the date from the time in this pattern.
        return formatNow("yyyy-MM-dd  HH:mm:ss");
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(long millis, String format) {
        String strRet = "";
        // Zero or negative millis return the empty string without formatting.
        if (millis > 0) {
            SimpleDateFormat yFormat = new SimpleDateFormat(format);
            Calendar yCalendar = Calendar.getInstance();
            yCalendar.setTimeInMillis(millis);
            try {
                strRet = yFormat.format(yCalendar.getTime());
            } catch (Exception e) {

            }
        }
        return strRet;
    }

    /**
     * Formate 毫秒 to 日期
     *
     * @param millisec
     * @return
     */
    public static String formatDate(long millisec) {
        Date dt = new Date(millisec);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(dt);
    }

    /**
     * Formate 毫秒 to yyyy-mm
     *
     * @param millisec
     * @return
     */
    public static String formatYearMonth(long millisec) {
        Date dt = new Date(millisec);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        return simpleDateFormat.format(dt);
    }

    /**
     * Parsing with a ParsePosition makes a string that does not match yyyy-MM-dd HH:mm return null
     * instead of throwing, and any text after the match is ignored.
     */
    public static Date parseDateTime(String dateString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.parse(dateString, position);
    }

    // 截取小数点后两位
    public static String formatTwoDecimals(double x) {
        // The fraction is rounded to hundredths by adding 0.5 before truncating: 3.456 gives 46,
        // so the result is "3.46".
        int xWhole = (int) x;
        int xFrac = (int) ((x - xWhole) * 100 + 0.5);
        // A fraction that rounds up to 100 carries into the whole part: 3.996 gives 100, which
        // becomes 4 and 0 and prints as "4.00".
        if (xFrac >= 100) {
            xWhole +=1;
            xFrac -= 100;
            if (xFrac < 10) {
                xFrac *= 10;
            }
        }
        // A one-digit fraction gets a leading zero, so 2.05 prints as "2.05" and not "2.5".
        if (xFrac < 10) {
            return xWhole + ".0" + xFrac;
        }
        return xWhole + "." + xFrac;
    }

    /**
     * Formate Recording Time .
     *
     * @param millis
     * @return
     */
    public static String formatRecordingTime(long millis) {
        String strRecordingTime = "";
        // Hours appear only when non-zero: 3,725,000 ms gives "01:02:05", while 65,000 ms gives
        // "01:05".
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        //---display hours
        if (hours > 0 && hours < 10) {
            strRecordingTime = "0" + hours + ":";
        } else if (hours >= 10) {
            strRecordingTime = hours + ":";
        }
        //--display minutues 0..60
        if (hours >= 0) {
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
     * Formate Elapsed Time .
     *
     * @param millis
     * @return
     */
    public static String formatElapsedTime(long millis) {
        String strRecordingTime = "";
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
     * Format h m s with units, Like 00h00m00s
     *
     * @param time
     * @return
     */
    public static String formatHmsWithUnits(long time) {
        // times of 100 hours or more are shifted back by 100 hours once
        if (time >= 360000000L) {
            time -= 360000000L;
        }
        long hour, minue, sec;
        String sh, sm, ss;
        // Minutes and seconds come from subtracting the whole hours and minutes already counted:
        // 3,725,000 ms gives 1 h, 2 m and 5 s, printed as "01h02m05s". After the shift,
        // 363,600,000 ms (101 h) prints as "01h00m00s".
        hour = time / (60 * 60 * 1000);
        if (hour < 10) {
            sh = "0" + hour;
        } else {
            sh = "" + hour;
        }
        minue = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        if (minue < 10) {
            sm = "0" + minue;
        } else {
            sm = "" + minue;
        }

        sec = (time - hour * 60 * 60 * 1000 - minue * 60 * 1000) / 1000;
        if (sec < 10) {
            ss = "0" + sec;
        } else {
            ss = "" + sec;
        }
        return sh + "h" + sm + "m" + ss + "s";

    }


    /**
     * Format h m s with colons, Like 00:00:00
     *
     * @param time
     * @return
     */
    public static String formatHmsWithColons(long time) {
        // times of 100 hours or more are shifted back by 100 hours once
        if (time >= 360000000L) {
            time -= 360000000L;
        }
        long hour, minue, sec;
        String sh, sm, ss;
        // The arithmetic is the same as formatHmsWithUnits, but the parts are joined by colons, so
        // 3,725,000 ms gives "01:02:05".
        hour = time / (60 * 60 * 1000);
        if (hour < 10) {
            sh = "0" + hour;
        } else {
            sh = "" + hour;
        }

        minue = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        if (minue < 10) {
            sm = "0" + minue;
        } else {
            sm = "" + minue;
        }

        sec = (time - hour * 60 * 60 * 1000 - minue * 60 * 1000) / 1000;
        if (sec < 10) {
            ss = "0" + sec;
        } else {
            ss = "" + sec;
        }
        return sh + ":" + sm + ":" + ss;

    }

    /**
     * Format as mm:ss, or hh:mm:ss when there are hours.
     *
     * @param time
     * @return
     */
    public static String formatTimeCount(long time) {
        // times of 100 hours or more are shifted back by 100 hours once
        if (time >= 360000000L) {
            time -= 360000000L;
        }
        long hour, minue, sec;
        String sh, sm, ss;
        String date;
        hour = time / (60 * 60 * 1000);
        // A null hour string marks that the hour part is dropped: 65,000 ms gives "01:05", while
        // 3,725,000 ms gives "01:02:05".
        if (hour != 0) {
            if (hour < 10) {
                sh = "0" + hour;
            } else {
                sh = "" + hour;
            }
        } else {
            sh = null;
        }

        minue = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        if (minue < 10) {
            sm = "0" + minue;
        } else {
            sm = "" + minue;
        }

        sec = (time - hour * 60 * 60 * 1000 - minue * 60 * 1000) / 1000;
        if (sec < 10) {
            ss = "0" + sec;
        } else {
            ss = "" + sec;
        }
        if (sh == null) {
            date = sm + ":" + ss;
        } else {
            date = sh + ":" + sm + ":" + ss;
        }
        return date;

    }

    //--------------------格式化minute second-------------------
    //02:20
//====================================================================
    public static String formatMinutesSecondsInt(int milliSecondTime) {
        String sh, sm, ss;
        int hour, minute, seconds;
        // Only minutes and seconds are returned, and whole hours are removed first, so 3,725,000
        // ms gives "02:05".
        hour = milliSecondTime / (60 * 60 * 1000);
        minute = (milliSecondTime - hour * 60 * 60 * 1000) / (60 * 1000);
        seconds = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minute += seconds / 60;
        }
        if (minute >= 60) {
            minute = minute % 60;
            hour += minute / 60;
        }

        if (hour < 10) {
            sh = "0" + String.valueOf(hour);
        } else {
            sh = String.valueOf(hour);
        }

        if (minute < 10) {
            sm = "0" + String.valueOf(minute);
        } else {
            sm = String.valueOf(minute);
        }

        if (seconds < 10) {
            ss = "0" + String.valueOf(seconds);
        } else {
            ss = String.valueOf(seconds);
        }
        return sm + ":" + ss;
    }
    //====================================================================


    //==========================普通时间转换类=====================================
    public static String formatSecondsHms(long time) {
        long hour, minue, sec;
        String sh, sm, ss;
        // The input is in seconds, not milliseconds: 3725 gives hour 1, minute 2 and, after the
        // modulo, second 5, so the result is "01h02m05s".
        hour = time / (60 * 60);
        minue = (time - hour * 60 * 60) / (60);
        sec = time;
        if (sec >= 60) {
            sec = sec % 60;
            minue += sec / 60;
        }
        if (minue >= 60) {
            minue = minue % 60;
            hour += minue / 60;
        }
        if (hour < 10) {
            sh = "0" + String.valueOf(hour);
        } else {
            sh = String.valueOf(hour);
        }
        if (minue < 10) {
            sm = "0" + String.valueOf(minue);
        } else {
            sm = String.valueOf(minue);
        }
        if (sec < 10) {
            ss = "0" + String.valueOf(sec);
        } else {
            ss = String.valueOf(sec);
        }
        return sh + "h" + sm + "m" + ss + "s";
    }
    //=========================服务器转换类=======================================
    // set time zone param for convert date to UTC time
    public static String getGmtTimestamp() {
        Date loDate = new Date();
        // The T-separated pattern has no zone suffix, so the GMT setting on the next line decides
        // which wall clock is written.
        SimpleDateFormat loDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        loDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return loDateFormat.format(loDate);
    }

    // converts a GMT "yyyy-MM-dd'T'HH:mm:ss" time to local "yyyy-MM-dd HH:mm:ss"
    public static String convertSqlTime(String loTime) {
        String lsTime = null;
        if (loTime != null) {
            try {
                SimpleDateFormat loDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");
                loDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // A parse failure is caught and logged and leaves the result null, the same result
                // as null input.
                Date loDate = loDateFormat.parse(loTime);
                // The second formatter has no time zone set, so it writes the parsed instant in
                // the device default zone.
                loDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                lsTime = loDateFormat.format(loDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lsTime;
    }


    /**
     * Splits the time string on spaces.
     */
    public static String[] splitTimer(String timer) {
        // Null input returns null. The split is on single spaces, so a getCurrentDateTime string,
        // which has two spaces, splits into the date, an empty string and the time.
        String result[] = null;
        if (timer != null) {
            result = timer.split(" ");
        }
        return result;
    }


    /**
     * 截取前面文件名称 cid:1539823525849.mp3 不包含最后的.mp3
     *
     * @param filename
     * @return
     */
    public static String stripExtension(String filename) {
        // Only the text from the last dot onward is cut: "a.b.mp3" becomes "a.b". A name with no
        // dot, a null name and an empty name are returned unchanged.
        String filenameNoExtension = filename;
        if (filename != null && filename.length() > 0) {
            int dot;
            try {
                dot = filename.lastIndexOf('.');
                if (dot > -1 && dot < (filename.length())) {
                    filenameNoExtension = filename.substring(0, dot);
                }
            } catch (Exception e) {
                filenameNoExtension = "";
                e.printStackTrace();
            }

        }
        return filenameNoExtension;
    }


    /**
     * 将“03:32:04.360”的字符串时间解析为毫秒,不完善!!!
     *
     * @param time
     * @return
     */
    public static long parseTimeToMillis(String time) {
        // The expected form is hh:mm:ss.fff, so "03:32:04.360" gives 3*3,600,000 + 32*60,000 +
        // 4*1000 + 360 = 12,724,360. A missing part or a non-number throws inside the try, is
        // logged and returns 0.
        long totalTime = 0;
        if (time == null || time.equals("")) {
            return 0;
        }
        try {
            String[] arr = time.split(":");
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
        // The check is the same as isThrottled but uses its own timestamp, so the tap gate and the
        // click gate run independently.
        long timeD = time - lastTapTime;
        if (0 < timeD && timeD < times) {
            return true;
        }
        lastTapTime = time;
        return false;
    }

    public static String formatTimeOfDay(Date date) {
        String resultTimeStr = "";
        // A null date gives the empty string. Otherwise the time is written on a 24-hour clock in
        // the default zone.
        if (date != null) {
            try {
                SimpleDateFormat formatPattern = new SimpleDateFormat("HH:mm:ss");
                resultTimeStr = formatPattern.format(date);
            } catch (Exception e) {

            }
        }
        return resultTimeStr;
    }
}
