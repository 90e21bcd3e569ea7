/*
 * Holds process-wide recording settings: an application context captured by init, a debug flag
 * that is also forwarded to the SDK initializer, and the folder name used to build the recording
 * path under external storage. init must run before getContext, which throws otherwise.
 */
package com.torbelio.record;

import android.content.Context;
import android.os.Environment;

import com.solvifen.swiss.api.SdkInitializer;

import java.io.File;

public class RecordApp {

    private static Context appContext;
    private static String recordFolder = "sabineRecord";

    private static boolean DEBUG = true;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
        SdkInitializer.setDebugEnabled(DEBUG);
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void init(Context context, String appKey, String appValue) {
        appContext = context.getApplicationContext();
        SdkInitializer.initWithCredentials(appContext, appKey, appValue);
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("Record not init");
        }
        return appContext;
    }

    public static void setRecordFolder(String folder) {
        recordFolder = folder;
    }

    public static String getRecordPath() {
        // Joins the external storage root and the current folder name with the platform separator,
        // so a later setRecordFolder only affects paths built after it.
        return Environment.getExternalStorageDirectory() + File.separator + recordFolder;
    }

}
