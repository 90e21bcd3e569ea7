/*
 * Sets up the phone and the computer the Wi-Fi tests need. The constructor mounts storage, puts a
 * CommonUtil that reports the given address into its static instance field, creates and starts a
 * real WebService, and registers that service's LocalBinder for any bindService call aimed at it.
 * serve() then completes a screen's bind by passing its Intent to onBind. get, upload and delete
 * reach the server with OkHttp, and until waits for the screen.
 */
package com.torbelio.voice.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.service.WebService;
import com.torbelio.wifi.ws.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host of the Wi-Fi tries: a phone on Wi-Fi at a given address with mounted storage, the
 * system's side of binding the real WebService, and a computer's browser over loopback.
 */
public class WifiHost {
    /**
     * The server runs inside the test process, so requests go to loopback on the configured port
     * whatever address the stub reports.
     */
    private static final String BASE = "http://127.0.0.1:" + Constants.Config.PORT;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<WebService> service;
    private final OkHttpClient http = new OkHttpClient();

    public WifiHost(String ip) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Replacing the static field affects every later caller until the next WifiHost replaces
        // it; a null ip is passed through as the reported address.
        Field phone = CommonUtil.class.getDeclaredField("instance");
        phone.setAccessible(true);
        phone.set(null, new CommonUtil() {
            @Override
            public String getLocalIpAddress() {
                return ip;
            }
        });
        service = Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        // From here on, a bindService call for WebService connects to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().new LocalBinder());
    }

    /** The system's onBind for the screen's last bind Intent (Robolectric makes no call itself). */
    public Intent serve() {
        // Keeps the last started Intent that has data, skipping plain starts; if there is none,
        // onBind gets null and null is returned.
        Intent bound = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getData() != null) {
                bound = intent;
            }
        }
        service.get().onBind(bound);
        return bound;
    }

    public String get(String path) throws IOException {
        try (Response response = http.newCall(new Request.Builder().url(BASE + path).build()).execute()) {
            // The code and body joined by a space, such as "200 an audio work".
            return response.code() + " " + response.body().string();
        }
    }

    public int upload(String folder, String name, byte[] data) throws IOException {
        // The file goes in a form part named "file", the part the upload handler reads.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.get("application/octet-stream"), data)).build();
        try (Response response = http.newCall(new Request.Builder().url(BASE + "/doupload/" + folder).post(form).build()).execute()) {
            return response.code();
        }
    }

    public int delete(String path) throws IOException {
        // OkHttp needs a body for a POST, so an empty one is sent.
        try (Response response = http.newCall(new Request.Builder().url(BASE + "/dodelete/" + path)
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            return response.code();
        }
    }

    /** Runs the main looper until the screen shows what the test waits for (background loads). */
    public static void until(BooleanSupplier shown) throws InterruptedException {
        // 250 tries of 20 ms is the 5 s in the message; the check after the loop also counts the
        // last idle.
        for (int i = 0; i < 250 && !shown.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!shown.getAsBoolean()) {
            throw new AssertionError("not shown in 5 s");
        }
    }
}
