/*
 * Tests WebService on its own, without a screen. setUp starts the service by its action Intent,
 * checks that the Intent resolves to WebService, builds the controller with it and writes two
 * audio files. A Recorder registered through WSReceiver logs each callback into heard and
 * lastUpdate. Each test binds by calling onBind with a bindIntent, makes HTTP requests, runs the
 * main looper so the callbacks arrive, and then checks both the responses and the log. tearDown
 * unregisters the recorder before destroying the service.
 */
package com.torbelio.wifi.ws.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.solvifen.solo.R;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.OnWsListener;
import com.torbelio.wifi.ws.receiver.WSReceiver;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String BASE = "http://localhost:" + Constants.Config.PORT;

    private final Application app = RuntimeEnvironment.getApplication();
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Ordered log of callbacks as short strings; lastUpdate holds the bytesRead and contentLength
     * of the latest update only.
     */
    private final List<String> heard = new ArrayList<>();
    private final long[] lastUpdate = new long[2];
    private ServiceController<WebService> controller;
    private File root;
    private File audio;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the application, KsongApplication from the manifest, has already started its record service
        shadowOf(app).clearStartedServices();
        // An implicit action Intent limited to the app's own package; the resolve check below
        // shows it reaches WebService.
        Intent serviceIntent = new Intent("org.join.service.WS");
        serviceIntent.setPackage(app.getPackageName());
        app.startService(serviceIntent);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        controller = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);

        // The base folder bindIntent passes; only the folders named in a bind are served.
        root = new File(Environment.getExternalStorageDirectory(), "sabineSolo");
        audio = new File(root, "audio");
        audio.mkdirs();
        write(new File(audio, "a.m4a"), "first song");
        write(new File(audio, "b.m4a"), "second song");
        WSReceiver.register(app, new Recorder());
    }

    @After
    public void tearDown() {
        WSReceiver.unregister(app);
        controller.destroy();
    }

    /** What a screen's doBindService does: the folders go to onBind in the bind Intent. */
    private WebService bind(String... dirs) {
        // Stands in for the screen's bind: the Intent carries the base folder and the exposed
        // ones, and the LocalBinder onBind returns gives the service.
        Intent bindIntent = WebService.bindIntent(app, root.getPath(), dirs);
        return ((WebService.LocalBinder) controller.get().onBind(bindIntent)).getService();
    }

    @Test
    public void listsDownloadsUploadsAndDeletesTheExposedFolder() throws IOException {
        WebService service = bind(audio.getPath());
        assertTrue(service.isRunning());

        try (Response listing = http.newCall(new Request.Builder().url(BASE + "/audio").build()).execute()) {
            String page = listing.body().string();
            assertEquals(200, listing.code());
            assertTrue(page, page.contains(">a.m4a</a>") && page.contains(">b.m4a</a>"));
            assertTrue(page, page.contains(app.getString(R.string.ws_upload)));
        }
        try (Response download = http.newCall(new Request.Builder().url(BASE + "/audio/a.m4a").build()).execute()) {
            assertEquals(200, download.code());
            assertArrayEquals("first song".getBytes(), download.body().bytes());
        }

        // A varied 100,000-byte pattern, so the stored bytes are checked in order and not just by
        // length.
        byte[] third = new byte[100_000];
        for (int i = 0; i < third.length; i++) {
            third[i] = (byte) (i * 7);
        }
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "c.m4a", RequestBody.create(MediaType.get("audio/mp4"), third)).build();
        try (Response upload = http.newCall(new Request.Builder().url(BASE + "/doupload/audio").post(form).build()).execute()) {
            // The server answers an upload with a 303; OkHttp follows it, so the final response is
            // the listing and priorResponse holds the 303.
            assertEquals(303, upload.priorResponse().code());
            assertTrue(upload.body().string().contains(">c.m4a</a>"));
        }
        assertArrayEquals(third, Files.readAllBytes(new File(audio, "c.m4a").toPath()));

        try (Response delete = http.newCall(new Request.Builder().url(BASE + "/dodelete/audio/b.m4a")
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            assertEquals(200, delete.code());
        }
        assertFalse(new File(audio, "b.m4a").exists());

        // Callbacks arrive on the main looper, so it is run before heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("started", heard.get(0));
        // The last update reports the whole form's length, and the bytes read exceed the file
        // alone, since the form adds headers and boundaries around it.
        assertEquals(form.contentLength(), lastUpdate[1]);
        assertTrue(heard.toString(), lastUpdate[0] > third.length);
        assertTrue(heard.toString(), heard.contains("uploaded " + new File(audio, "c.m4a").getPath()));
        // The delete is the last event, with state "0".
        assertEquals("delete " + new File(audio, "b.m4a").getPath() + " 0", heard.get(heard.size() - 1));

        // An Intent equal to the bind one, given to onUnbind, stops the server.
        controller.get().onUnbind(WebService.bindIntent(app, root.getPath(), new String[]{audio.getPath()}));
        assertFalse(service.isRunning());
    }

    @Test
    public void refusedAndMissingFilesGetTheErrorPages() throws IOException {
        // The video folder is on disk but not exposed, so deleting from it gets 403 and leaves the
        // file.
        File video = new File(root, "video");
        video.mkdirs();
        write(new File(video, "v.mp4"), "not shared");
        bind(audio.getPath());

        try (Response missing = http.newCall(new Request.Builder().url(BASE + "/audio/none.m4a").build()).execute()) {
            assertEquals(404, missing.code());
            assertTrue(missing.body().string().contains(app.getString(R.string.ws_not_found)));
        }
        try (Response refused = http.newCall(new Request.Builder().url(BASE + "/dodelete/video/v.mp4")
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            assertEquals(403, refused.code());
            assertTrue(refused.body().string().contains(app.getString(R.string.ws_forbidden)));
        }
        assertTrue(new File(video, "v.mp4").exists());

        // No broadcast is sent; the 503 follows from the storage state alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        try (Response unmounted = http.newCall(new Request.Builder().url(BASE + "/audio").build()).execute()) {
            assertEquals(503, unmounted.code());
            assertTrue(unmounted.body().string().contains(app.getString(R.string.ws_unavailable)));
        }
    }

    @Test
    public void anUploadWithNoFileIsRefused() throws IOException {
        bind(audio.getPath());
        // A form with no "file" part gets 400 with the upload-failure text, no uploaded event, and
        // the folder keeps its two files.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("note", "no file here").build();
        try (Response upload = http.newCall(new Request.Builder().url(BASE + "/doupload/audio").post(form).build()).execute()) {
            assertEquals(400, upload.code());
            assertEquals(app.getString(R.string.ws_up_fail), upload.body().string());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.toString(), heard.toString().contains("uploaded"));
        assertEquals(2, audio.list().length);
    }

    @Test
    public void aTakenPortIsReportedAndNothingRuns() throws IOException {
        // With the port held, the server never runs and the log holds only the port-in-use error,
        // with no "started".
        try (ServerSocket taken = new ServerSocket(Constants.Config.PORT)) {
            WebService service = bind(audio.getPath());
            assertFalse(service.isRunning());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error " + WebService.ERR_PORT_IN_USE + "]", heard.toString());
    }

    @Test
    public void theScreensHearWhenTheStorageGoesAndComesBack() {
        // No bind is needed: the receiver reports the storage going and coming back in that order.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[unavailable, available]", heard.toString());
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    private class Recorder implements OnWsListener {
        @Override
        public void onStarted() {
            heard.add("started");
        }

        @Override
        public void onStopped() {
            heard.add("stopped");
        }

        @Override
        public void onError(int errorCode) {
            heard.add("error " + errorCode);
        }

        @Override
        public void update(long bytesRead, long contentLength, int items) {
            // Overwritten on each call, so only the latest progress is kept; items is not
            // recorded.
            lastUpdate[0] = bytesRead;
            lastUpdate[1] = contentLength;
        }

        @Override
        public void uploadedFile(File file) {
            heard.add("uploaded " + file.getPath());
        }

        @Override
        public void delete(File file, String state) {
            heard.add("delete " + file.getPath() + " " + state);
        }

        @Override
        public void onServAvailable() {
            heard.add("available");
        }

        @Override
        public void onServUnavailable() {
            heard.add("unavailable");
        }
    }
}
