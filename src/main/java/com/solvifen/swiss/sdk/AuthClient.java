/*
 * Sends app or serial-number authentication requests as HTTP POST tasks on the shared
 * TaskScheduler. The caller's AuthListener is wrapped in a ResultCallback adapter, so the network
 * outcome reaches it as a boolean plus code and message.
 */
package com.solvifen.swiss.sdk;

import com.solvifen.swiss.api.listener.AuthListener;
import com.solvifen.swiss.util.SwissUtils;
import com.solvifen.swiss.sdk.network.HttpPostTask;
import com.solvifen.swiss.sdk.network.TaskScheduler;

import java.util.HashMap;
import java.util.Map;

public class AuthClient {

    public static void authenticateApp(String appKey, String appValue, AuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("appKey", appKey);
        data.put("appValue", appValue);
        // The check code is SwissUtils.md5 of appKey followed directly by appValue, with no
        // separator between them.
        data.put("checkCode", SwissUtils.md5(appKey + appValue));
        HttpPostTask task = new HttpPostTask("https://sdk.vendor.example/v1/auth/checkSdk", data, new AppAuthCallback(listener), true);
        TaskScheduler.getInstance().execute(task);
    }

    public static void authenticateSerial(String serialNumber, String machineCode, AuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("serialNumber", serialNumber);
        data.put("machineCode", machineCode);
        // Unlike authenticateApp, no check code is added here, so only the two given values are
        // sent.
        HttpPostTask task = new HttpPostTask("https://sdk.vendor.example/v1/auth/checkSerialNumber", data, new SerialAuthCallback(listener), true);
        TaskScheduler.getInstance().execute(task);
    }
}
