/*
 * Small static guards: null checks over one, two or three references, and clamping a percentage
 * into 0 to 100.
 */
package com.solvifen.swiss.sdk.util;

/** Guard checks for nullable references and percent clamping. */
public class Checks {

    public static <T> boolean isNonNull(T value) {
        return value != null;
    }

    public static <T, R, S> boolean areAllNonNull(T a, R b, S c) {
        return a != null && b != null && c != null;
    }

    public static <T, R> boolean bothNonNull(T a, R b) {
        return a != null && b != null;
    }

    /**
     * For example, -5 gives 0, 150 gives 100 and 42 stays 42.
     */
    public static int clampPercent(int percent) {
        if (percent < 0) {
            return 0;
        }
        if (percent > 100) {
            return 100;
        }
        return percent;
    }
}
