/*
 * Holds the SDK's global settings and runs its authentication. Callers set the context, app secret
 * and app value before calling authenticate. authenticate checks locally through the
 * jni-authenticate native library and, when that passes and SdkUtils.checkEnvironment accepts the
 * context, also asks the server through AuthClient. authState is 0 before the first attempt, 1
 * while the server check runs and 2 once the result is final.
 */
package com.solvifen.swiss.sdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solvifen.swiss.api.exception.SdkException;
import com.solvifen.swiss.sdk.core.config.DeviceConstants;
import com.solvifen.swiss.sdk.core.util.SdkUtils;

public class SDKHelper {

    /**
     * Created by init on the first authenticate call and reused afterwards; 0 means it has not
     * been created yet.
     */
    private static long nativeHandle = 0;
    public static int authState = 0;
    public static boolean authenticated = false;

    static {
        System.loadLibrary("jni-authenticate");
    }

    private static native long init(Object context, byte[] appSecret, byte[] appValue);

    private static native boolean checkAuthenticate(long nativeHandle);

    private static boolean debugMode = false;

    private static String baseDir = Environment.getExternalStorageDirectory() + "/swiss/";

    private static Context context;
    private static String appKey = "";
    private static String appSecret = "";
    private static String appValue = "";

    public static void setDebugMode(boolean debugMode) {
        SDKHelper.debugMode = debugMode;
    }

    /**
     * 校验SDK授权：先通过JNI接口本地校验，本地校验通过且环境满足时再向服务器校验
     * @return 当前的授权结果
     */
    public static boolean authenticate() {
        // In states 1 and 2 the stored result is returned without checking again; during state 1
        // it is still the local result.
        if (authState == 2) {
            return authenticated;
        }
        if (authState == 1) {
            return authenticated;
        }
        // Thrown before authState changes, so the call can be retried once the missing values are
        // set.
        if (context == null || appSecret.isEmpty() || appValue.isEmpty()) {
            throw new SdkException(10000, "error initialize");
        }
        authState = 1;
        if (nativeHandle == 0) {
            nativeHandle = init(context, appSecret.getBytes(), appValue.getBytes());
        }
        authenticated = checkAuthenticate(nativeHandle);
        Log.e("aaa", "authenticate: " + authenticated);
        if (authenticated && SdkUtils.checkEnvironment(context)) {
            // The server check runs asynchronously, so this call returns the local result and
            // AuthResultHandler later sets authenticated and sets authState to 2. appSecret is
            // passed as the appKey argument.
            AuthClient.authenticateApp(appSecret, appValue, new AuthResultHandler());
        } else {
            authState = 2;
        }
        return authenticated;
    }

    public static String getVersion() {
        return DeviceConstants.sdkVersion;
    }

    /**
     * 获取应用APPKEY
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * 设置应用APPKEY
     *
     * @param appKey 应用APPKEY
     */
    public static void setAppKey(String appKey) {
        SDKHelper.appKey = appKey;
    }

    /**
     * 设置应用APPVALUE
     *
     * @param appValue 应用APPVALUE
     */
    public static void setAppValue(String appValue) {
        SDKHelper.appValue = appValue;
    }

    /**
     * 设置应用APPSECRT
     *
     * @param appSecret APPSECRT
     */
    public static void setAppSecret(String appSecret) {
        SDKHelper.appSecret = appSecret;
    }

    /**
     * 设置应用上下文
     *
     * @param context 上下文
     */
    public static void setContext(Context context) {
        SDKHelper.context = context;
    }

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 是否为调试模式
     *
     * @return 调试模式开关
     */
    public static boolean isDebugMode() {
        return debugMode;
    }


}
