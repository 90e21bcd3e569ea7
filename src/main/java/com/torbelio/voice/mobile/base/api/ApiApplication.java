/*
 * Initializes the record SDK with app credentials when the process starts. It keeps static
 * references to itself and to a Handler created on the main thread, and stores whether the SDK
 * reports itself initialized so other code can read these without a Context.
 */
package com.torbelio.voice.mobile.base.api;

import android.app.Application;
import android.os.Handler;

import com.torbelio.record.RecordApp;
import com.solvifen.alaya.core.ActivityChecks;

public class ApiApplication extends Application {

    private static Application application;

    private static Handler mHandler;

    /**
     * Stays false until onCreate has run initSdk, so earlier callers see the SDK as not ready.
     */
    private static boolean sdkReady = false;

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

    private void initSdk() {
        application = this;
        RecordApp.init(application, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        mHandler = new Handler();
        //初始化SDK是否成功
        sdkReady = ActivityChecks.isInitialized();
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    public static Application getAppInstance() {
        return application;
    }

    public static Handler getHandler() {
        return mHandler;
    }

}
