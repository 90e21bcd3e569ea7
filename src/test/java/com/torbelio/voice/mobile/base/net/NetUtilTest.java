/*
 * Drives NetUtil's request helpers against a MockWebServer that is started before each test and
 * shut down after it. Each callback is recorded as a short string in got. After every request,
 * await() sleeps and drains the main looper until an "after" entry arrives, so the tests see
 * main-thread deliveries in order. The tests map the JSON envelope's code, result and data fields
 * to success, error or a quiet end, and check the method and body of what was sent. A last test
 * follows the download path with its progress dialog and installer intent.
 */
package com.torbelio.voice.mobile.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.solvifen.solo.R;
import com.torbelio.voice.mobile.base.ApiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The envelope rules of NetUtil's requests against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    /**
     * Target type for the envelope's payload; its fields carry the JSON keys name and id.
     */
    static class Song {
        String name;
        int id;
    }

    private final MockWebServer server = new MockWebServer();
    /** What reached the callback, in order: "ok name", "list n", "code n", "error msg", "after". */
    private final List<String> got = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String url() {
        return server.url("/api").toString();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, running due main-looper work
     * each round. The final assert fails if "after" never came or was not the last entry. Callers
     * clear got or remove the old "after" first, or the wait would end at once.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && !got.contains("after"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("after", got.get(got.size() - 1));
    }

    /**
     * Records only what the tests read; onSuccess casts to Song, so this callback suits only Song
     * requests, and onPreHandleData passes data through unchanged.
     */
    private <T> ObjCallback<T> obj() {
        return new ObjCallback<T>() {
            public T onPreHandleData(T d) { return d; }
            public void onSuccess(Object tag, T d) { got.add("ok " + ((Song) d).name + " " + ((Song) d).id); }
            public void onError(Object tag, String msg) { got.add("error " + msg); }
            public void onNoData(Object tag) { got.add("nodata"); }
            public void onAfter(Object tag) { got.add("after"); }
        };
    }

    /**
     * One POST with the given body; it returns the first recorded entry, which for the bad
     * envelopes below is the error line.
     */
    private String postObj(String body) throws Exception {
        got.clear();
        server.enqueue(new MockResponse().setBody(body));
        NetUtil.postObj("t", url(), null, Song.class, this.<Song>obj());
        await();
        return got.get(0);
    }

    @Test
    public void postObjSendsParamsAndReadsResult() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("user", "ann");
        // A null value is still sent, as an empty field: the form check below looks for "note=".
        params.put("note", null);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"name\":\"Rain\",\"id\":7}}"));
        NetUtil.postObj("t", url(), params, Song.class, this.<Song>obj());
        await();
        assertEquals("[ok Rain 7, after]", got.toString());
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        String form = sent.getBody().readUtf8();
        assertTrue(form, form.contains("user=ann") && form.contains("note="));

        // An empty body and a non-zero code with codemsg both give the same fixed error text
        // rather than codemsg. A body that is not JSON gives some error first, never a success.
        assertEquals("error 解析错误", postObj(""));
        assertEquals("error 解析错误", postObj("{\"code\":1,\"codemsg\":\"no\"}"));
        assertTrue(postObj("not json").startsWith("error "));
        got.clear();
        server.enqueue(new MockResponse().setResponseCode(500));
        NetUtil.postObj("t", url(), null, Song.class, this.<Song>obj());
        await();
        assertTrue(got.toString(), got.get(0).startsWith("error ") && got.get(0).contains("500"));
    }

    @Test
    public void getObjFallsBackToData() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("id", 3);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"name\":\"Sun\",\"id\":3}}"));
        // Both answers are queued up front and served in order. The first has only data, so data
        // is used. The second has result and data, and result wins: R 1, not D 2.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"name\":\"R\",\"id\":1},\"data\":{\"name\":\"D\",\"id\":2}}"));
        NetUtil.getObj("t", url(), params, Song.class, this.<Song>obj());
        await();
        // remove drops the first "after" only, so the next await() waits for a fresh one while "ok
        // Sun 3" stays for the final comparison.
        got.remove("after");
        NetUtil.getObj("t", url(), null, Song.class, this.<Song>obj());
        await();
        assertEquals("[ok Sun 3, ok R 1, after]", got.toString());
        // takeRequest yields requests in arrival order, so this is the first GET, whose params
        // went into the query string.
        RecordedRequest sent = server.takeRequest();
        assertEquals("GET", sent.getMethod());
        assertEquals("/api?id=3", sent.getPath());
    }

    @Test
    public void postListReadsResultResults() throws Exception {
        ListCallback<Song> cb = new ListCallback<Song>() {
            public List<Song> onPreHandleData(List<Song> d) { return d; }
            public void onSuccess(Object tag, List<Song> d) { got.add("list " + d.size() + " " + d.get(1).name); }
            public void onError(Object tag, String msg) { got.add("error " + msg); }
            public void onNoData(Object tag) { got.add("nodata"); }
            public void onAfter(Object tag) { got.add("after"); }
        };
        // The list sits under result.results; the callback reports its size and the second name, 2
        // and B.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"results\":[{\"name\":\"A\"},{\"name\":\"B\"}]}}"));
        NetUtil.postList("t", url(), null, Song.class, cb);
        await();
        assertEquals("[list 2 B, after]", got.toString());
        // an error envelope without "result" ends the request quietly
        got.clear();
        server.enqueue(new MockResponse().setBody("{\"code\":2,\"codemsg\":\"denied\"}"));
        NetUtil.postList("t", url(), null, Song.class, cb);
        await();
        assertEquals("[after]", got.toString());
    }

    @Test
    public void postCallbackSucceedsOnCodeZeroOnly() throws Exception {
        Callback cb = new Callback() {
            public void onSuccess(Object tag, int code) { got.add("code " + code); }
            public void onError(Object tag, int code, String msg) { got.add("error " + code + " " + msg); }
            public void onAfter(Object tag) { got.add("after"); }
        };
        // Bodies in turn: code 0 calls onSuccess with 0; code 3 calls onError with 3 and the fixed
        // message, not codemsg; an empty body calls onError with -1.
        for (String body : new String[]{"{\"code\":0}", "{\"code\":3,\"codemsg\":\"x\"}", ""}) {
            server.enqueue(new MockResponse().setBody(body));
            NetUtil.postCallback("t", url(), null, cb);
            await();
            got.remove("after");
        }
        assertEquals("[code 0, error 3 解析错误, error -1 解析错误]", got.toString());
    }

    /** The update download as ActAboutUs starts it: the bar fills, the dialog goes, the installer gets the file. */
    @Test
    public void downloadFillsTheBarThenHandsTheApkToTheInstaller() throws Exception {
        // The file served is 40000 zero bytes.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])));
        NetUtil.downloadFile(Robolectric.setupActivity(Activity.class), url(), "umic.apk", new BaseCallback() {
            // installApk is called here, so the activity checked at the end is started by that
            // call.
            public void onSuccess(Object tag, int code) { ApiUtil.installApk(); got.add("code " + code); }
            public void onAfter(Object tag) { got.add("after"); }
        });
        // Taken right after downloadFile, so this is the dialog the download opened; the asserts
        // check its bar reached 100 and that it was dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        await();
        assertEquals("[code 0, after]", got.toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        assertFalse(dialog.isShowing());
        // The installer gets a content URI with read permission granted on it.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
