package com.torbelio.wifi.ws;

import android.os.Environment;

import java.io.File;

/**
 * Settings of the Wi-Fi transfer server.
 */
public class Constants {

    /**
     * SERV_ROOT_DIR ends with a separator, so names are appended directly. It is computed once,
     * when the class loads.
     */
    public static class Config {
        /**
         * Port the server listens on; the screens show http://ip:PORT/.
         */
        public static final int PORT = 7766;
        /**
         * Web root on external storage: the "ws" assets (the page templates) are copied here.
         */
        public static final String SERV_ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator
                + ".ws" + File.separator;
    }
}
