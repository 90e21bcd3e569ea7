package com.torbelio.voice.mobile.common;

import com.torbelio.voice.mobile.config.Constants;

/**
 * 应用常量。The app's own web pages are settings: the system property "solo.server.url" (and
 * "solo.server.url.backup" for the English pages) names the server, this machine by default.
 */
public class AppConstants {

    /**
     * Paths are appended directly, so the value must end with a slash.
     */
    public static final String SERVER_URL = System.getProperty("solo.server.url", "http://localhost:8080/");
    /**
     * Falls back to the main server when unset. Both values are read once, when the class loads.
     */
    public static final String SERVER_URL_BACKUP = System.getProperty("solo.server.url.backup", SERVER_URL);
    public static final String HELP_URL = SERVER_URL + "help";
    public static final String FEEDBACK_URL = SERVER_URL + "feedback";

    public static final int OPEN_STATE_VALUE = Constants.STATE_OPEN;

    public static class DeviceVersion {
        /**
         * The firmware version this app records with; headsets reporting an older one are asked
         * to update. Set at start.
         */
        public static String firmwareVersion = "";
    }
}
