package com.solvifen.swiss.api;

import android.content.Context;

import com.solvifen.swiss.api.exception.SdkException;
import com.solvifen.swiss.sdk.SDKHelper;

/**
 * Static entry points for SDK setup: debug flag, application context, session id and credentials.
 */
public class SdkInitializer {

    public static void setDebugEnabled(boolean enable) {
        SDKHelper.setDebugMode(enable);
    }

    @Deprecated
    public static void initWithCredentials(Context context, String key, String secret) {
        SDKHelper.setContext(context.getApplicationContext());
        // The session id, the app value the licence check reads, is the package name and the
        // current epoch milliseconds joined by an underscore, for example "pkg_1000".
        SDKHelper.setAppValue(context.getPackageName() + "_" + System.currentTimeMillis());
        // Context and session id are stored before this check, so they stay set even when the
        // exception is thrown.
        if (key == null || secret == null) {
            throw new SdkException(10001, "error code =" + 10001 + " case: no authenticate paramter at SWSDKManager.init()");
        }
        SDKHelper.setAppKey(key);
        SDKHelper.setAppSecret(secret);
    }

    public static String getVersion() {
        return SDKHelper.getVersion();
    }


    public static void init(Context context) {
        // Passes empty strings, which are non-null, so the credential check in initWithCredentials
        // does not throw.
        initWithCredentials(context, "", "");
    }
}
