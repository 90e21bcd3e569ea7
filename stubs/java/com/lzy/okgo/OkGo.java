// Stand-in for OkGo 2.x's entry point (com.lzy.okgo.OkGo): builds GET and POST requests that run
// through OkHttp and answer their callbacks on the main looper.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient client = new OkHttpClient();
    private static Handler mainHandler;

    /** Callbacks of every request are posted to the application's main looper. */
    public static void init(Application app) {
        mainHandler = new Handler(app.getMainLooper());
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
