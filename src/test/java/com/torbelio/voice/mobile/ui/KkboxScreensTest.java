/*
 * Starts a local KKBOX API server holding three fixed tracks and a mock web server that serves one
 * PNG for every cover URL, then points the app at both through system properties. The tests drive
 * the search, detail and album screens under Robolectric. Network results arrive on other threads,
 * so the tests poll with await, which sleeps and then advances the main looper. Before any row is
 * read, the decor view is laid out, because a RecyclerView has no child rows until a layout pass.
 * tearDown closes both servers and clears the properties, so each test starts from the same state.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.kkbox.openapideveloper.a.b;
import com.solvifen.solo.R;
import com.torbelio.voice.mobile.base.AbsRecyclerAdapter;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.kkbox.adapter.HotSongAdapter;
import com.torbelio.voice.mobile.kkbox.adapter.KkboxFillterAdapter;
import com.torbelio.voice.mobile.kkbox.adapter.NewSongAdapter;
import com.torbelio.voice.mobile.kkbox.model.SongBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;


import kkbox.KkboxApiServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class KkboxScreensTest {
    /**
     * The fake API server is built in setUp with the same token that setUp hands to the app, so
     * the app's requests match the server's token.
     */
    private KkboxApiServer server;
    /**
     * Every request gets the same PNG body whatever its path, so any URL on this server loads as
     * an image.
     */
    private final MockWebServer covers = new MockWebServer();
    /**
     * The image URL on the covers server, set in setUp before the tracks are built, because
     * track() embeds it in each album.
     */
    private String cover;

    @Before
    public void setUp() throws Exception {
        byte[] png = ActSettingTest.png();
        // The dispatcher ignores the request and always answers with the PNG and an image content
        // type.
        covers.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png));
            }
        });
        cover = covers.url("/cover.png").toString();
        // The tests expect the query "rain" to return the first two tracks, "morning" only the
        // third and "zzz" none.
        JsonArray tracks = JsonParser.parseString(("["
                + track("t1", "Rain Song", 200000, "a1", "Weather", "Aki Band")
                + "," + track("t2", "Love in Rain", 185000, "a2", "Seasons", "Mira")
                + "," + track("t3", "Morning Light", 241000, "a3", "Dawn", "Aki Band") + "]")).getAsJsonArray();
        server = new KkboxApiServer("token-1", tracks);
        // start() returns the server's base URL, and that URL becomes the value of the base-URL
        // property the app reads.
        System.setProperty(b.BASE_URL_PROPERTY, server.start());
        System.setProperty(BaseActivity.KKBOX_TOKEN_PROPERTY, "token-1");
    }

    /**
     * Builds one track as single-quoted, lenient JSON. Duration is in milliseconds, so 185000 is
     * shown later as 03:05. The artist id is the hashCode of the artist name, so the two "Aki
     * Band" tracks share an artist id.
     */
    private String track(String id, String name, long duration, String albumId, String album, String artist) {
        return "{id:'" + id + "',name:'" + name + "',duration:" + duration + ",url:'https://kkbox.example/song/" + id
                + "',album:{id:'" + albumId + "',name:'" + album + "',images:[{url:'" + cover + "'}],artist:{id:'"
                + artist.hashCode() + "',name:'" + artist + "'}}}";
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        covers.shutdown();
        System.clearProperty(b.BASE_URL_PROPERTY);
        System.clearProperty(BaseActivity.KKBOX_TOKEN_PROPERTY);
    }

    /**
     * Polls for up to 10 seconds. Each pass sleeps 20 ms of real time so worker threads can
     * finish, then idles the main looper for 50 ms so callbacks they posted run. fail() throws,
     * which ends the loop on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Measures and lays out the window at an exact 1080 by 1920. Without this, getChildAt on a
     * RecyclerView returns null, because rows are only created during layout.
     */
    private static void layOut(Activity act) {
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Typed and sent by the keyboard, then by the button: each search's tracks replace the list; a row opens its url. */
    @Test
    public void searchListsTracksAndRowOpensUrl() throws Exception {
        ActSearchResult act = Robolectric.buildActivity(ActSearchResult.class).setup().get();
        EditText edit = act.findViewById(R.id.search_edit);
        RecyclerView list = act.findViewById(R.id.search_result_list);
        edit.setText("rain");
        // The first search goes through the keyboard's search action; the second, further down,
        // goes through the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test waits on the adapter's count rather than a fixed delay, because results come
        // back over the network.
        await(() -> list.getAdapter().getItemCount() == 2);
        layOut(act);
        View row = list.getChildAt(1);
        assertEquals("Love in Rain", text(row, R.id.track_name));
        // The artist line joins the artist and album names with a hyphen, artist first.
        assertEquals("Mira-Seasons", text(row, R.id.track_artist));
        // 185000 ms is 185 s, which is 3 min 5 s, so the row shows "03:05". Likewise 241000 ms
        // shows as "04:01" below.
        assertEquals("03:05", text(row, R.id.duration));
        assertEquals(View.VISIBLE, row.findViewById(R.id.track_thumb).getVisibility());
        // Thumbnails load from the covers server asynchronously, so the test waits for the first
        // row's drawable to be set.
        await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.track_thumb)).getDrawable() != null);

        edit.setText("morning");
        act.findViewById(R.id.btn_search).performClick();
        // The count falling from 2 to 1 shows that the new results replace the old list rather
        // than being appended to it.
        await(() -> list.getAdapter().getItemCount() == 1);
        layOut(act);
        assertEquals(1, list.getChildCount());
        row = list.getChildAt(0);
        assertEquals("Morning Light", text(row, R.id.track_name));
        assertEquals("Aki Band-Dawn", text(row, R.id.track_artist));
        assertEquals("04:01", text(row, R.id.duration));
        row.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://kkbox.example/song/t3", view.getDataString());
    }

    /** An empty query and a query with no match are refused with their messages; no network is told at open and on a search. */
    @Test
    public void mistakesShowTheirMessages() throws Exception {
        ActSearchResult act = Robolectric.buildActivity(ActSearchResult.class).setup().get();
        RecyclerView list = act.findViewById(R.id.search_result_list);
        // An empty field: the refusal toast appears at once, so no await is needed.
        act.findViewById(R.id.btn_search).performClick();
        assertEquals(act.getString(R.string.str_cannot_be_null), ActWorksTest.toastText());

        ((EditText) act.findViewById(R.id.search_edit)).setText("zzz");
        act.findViewById(R.id.btn_search).performClick();
        // The no-match message only comes after the round trip to the server, so it is polled for.
        await(() -> act.getString(R.string.str_search_error).equals(ActWorksTest.toastText()));
        assertEquals(0, list.getAdapter().getItemCount());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen opened next counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActSearchResult offline = Robolectric.buildActivity(ActSearchResult.class).setup().get();
        assertEquals(act.getString(R.string.str_network_invalid), ActWorksTest.toastText());
        // a search typed there is refused with the same message
        int shown = ShadowToast.shownToastCount();
        ((EditText) offline.findViewById(R.id.search_edit)).setText("rain");
        offline.findViewById(R.id.btn_search).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(act.getString(R.string.str_network_invalid), ActWorksTest.toastText());
    }

    /**
     * Binds a single item into a holder built off-screen, with a plain FrameLayout as the parent,
     * and checks that the row's tag holds the item. It then clicks the whole row when viewId is 0,
     * or the child view with that id otherwise. It returns the intent the host started, so it
     * works for any AbsRecyclerAdapter.
     */
    private static <T> Intent tap(AbsRecyclerAdapter<T> adapter, T item, Activity host, int viewId) {
        adapter.setData(Collections.singletonList(item));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(item, holder.itemView.getTag());
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static void assertShown(Activity act, String name, String info) throws InterruptedException {
        // The title bar's text view comes from the selector library's resources, not the app's.
        assertEquals(name, ((TextView) act.findViewById(me.nereo.selector.R.id.tv_title)).getText().toString());
        assertEquals(name, text(act.getWindow().getDecorView(), R.id.kkbox_name));
        assertEquals(info, text(act.getWindow().getDecorView(), R.id.kkbox_info));
        // The thumbnail loads from the covers server, so the test waits until the image view holds
        // a drawable.
        await(() -> ((ImageView) act.findViewById(R.id.kkbox_thumb)).getDrawable() != null);
    }

    /** Hot and new songs open the song's detail; a category opens its albums; an album row opens the album's detail. */
    @Test
    public void adaptersOpenDetailAndAlbumsWithWhatTheyHold() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        SongBean song = gson.fromJson("{id:'p1',title:'Top Hits',description:'Weekly chart',images:[{url:'" + cover + "'}]}", SongBean.class);
        // Both song adapters are expected to open the detail screen the same way for the same
        // bean.
        for (AbsRecyclerAdapter<SongBean> adapter : Arrays.asList(new HotSongAdapter(host), new NewSongAdapter(host))) {
            Intent opened = tap(adapter, song, host, 0);
            assertEquals(ActKkboxDetail.class.getName(), opened.getComponent().getClassName());
            assertShown(Robolectric.buildActivity(ActKkboxDetail.class, opened).setup().get(), "Top Hits", "Weekly chart");
        }

        // A category bean whose albums.data holds two albums, each with an artist and a cover.
        SongBean category = gson.fromJson("{id:'c1',title:'Rock',albums:{data:["
                + "{id:'a1',name:'Weather',images:[{url:'" + cover + "'}],artist:{id:'r1',name:'Aki Band'}},"
                + "{id:'a2',name:'Seasons',images:[{url:'" + cover + "'}],artist:{id:'r2',name:'Mira'}}]}}", SongBean.class);
        // For the category adapter, the click goes on the fillter_str view instead of the whole
        // row.
        Intent opened = tap(new KkboxFillterAdapter(host), category, host, R.id.fillter_str);
        ActKkboxAlbum albums = Robolectric.buildActivity(ActKkboxAlbum.class, opened).setup().get();
        assertEquals("Rock", ((TextView) albums.findViewById(me.nereo.selector.R.id.tv_title)).getText().toString());
        RecyclerView list = albums.findViewById(R.id.album_list);
        layOut(albums);
        // The two rows are the two albums from the category JSON. The child count is only
        // meaningful after layOut.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Seasons", text(row, R.id.track_name));
        assertEquals("Mira", text(row, R.id.track_artist));
        // Album rows hide the duration view, which track rows show.
        assertEquals(View.GONE, row.findViewById(R.id.duration).getVisibility());
        row.performClick();
        opened = shadowOf(albums).getNextStartedActivity();
        assertEquals(ActKkboxDetail.class.getName(), opened.getComponent().getClassName());
        // The album's detail shows the album's name as the title and its artist's name as the
        // info.
        assertShown(Robolectric.buildActivity(ActKkboxDetail.class, opened).setup().get(), "Seasons", "Mira");
    }
}
