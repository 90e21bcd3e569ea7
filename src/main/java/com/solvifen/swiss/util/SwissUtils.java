/*
 * Static helpers for timing logs, version comparison, byte dumps and MD5 hex digests; all log
 * output goes through Logger, so it appears only in debug mode.
 */
package com.solvifen.swiss.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SwissUtils {

    /**
     * Shared by both interval loggers, each of which logs the difference from the previous call
     * and stores its own clock reading; the first call logs the raw clock value.
     */
    private static long lastTime = 0;

    public static void logIntervalMillis() {
        long t = System.currentTimeMillis();
        Logger.e("SWUtils", "interval time ：dt = " + (t - lastTime));
        lastTime = t;
    }

    public static void logIntervalNanos() {
        long t = System.nanoTime();
        Logger.e("SWUtils", "interval time ：dt = " + (t - lastTime));
        lastTime = t;
    }

    /**
     * Turns each byte into the char with that code, except zero bytes, which become the character
     * '0'; for example, {65, 0, 66} gives "A0B".
     */
    public static String bytesToString(byte[] b) {
        String s = "";
        for (int i = 0, length = b.length; i < length; ++i)
            s += (b[i] == 0 ? '0' : (char) b[i]);
        return s;
    }

    //"0.0.1"
    public static int compareVersions(String localVersion, String remoteVersion) {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(remoteVersion)) {
            return 0;
        }

        String[] local = localVersion.split("\\.");
        String[] remote = remoteVersion.split("\\.");

        if (local.length != remote.length) {
            return 0;
        }
        for (int i = 0; i < local.length; i++) {
            if (Integer.parseInt(local[i]) > Integer.parseInt(remote[i])) {
                return 1;
            } else if (Integer.parseInt(local[i]) < Integer.parseInt(remote[i])) {
                return -1;
            }
        }
        return 0;
    }


    //==============================数据流====================================
    public static void logHex(String name, byte[] buf, int show) {
        if (buf == null || buf.length <= 0)
            return;
        if (show < 0 || show > buf.length)
            show = buf.length;
        String s = "";
        for (int i = 0; i < show; ++i) {
            String hex = Integer.toHexString(0xFF & buf[i]);
            if (hex.length() == 1) hex = '0' + hex;
            s += " " + hex;
        }
        Logger.e("SWUtils", name + " length: " + buf.length + "  show: " + show + "  hex: " + s);
    }


    public static void logHexAll(String name, byte[] buf) {
        logHex(name, buf, -1);
    }

    //md5摘要，32位十六进制
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
