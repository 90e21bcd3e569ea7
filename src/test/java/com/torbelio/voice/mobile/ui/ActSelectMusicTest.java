/*
 * Tests the music-selection and accompaniment screens, which serve an app folder through a local
 * web service so that files uploaded from another device show up in their lists. A fresh WifiHost
 * is made before each test and supplies the service and the HTTP helpers; its service is destroyed
 * after each test. Each test waits with until() for the list adapter, then checks the shown
 * address, the service binding, uploads and listing, the chosen-file result and the size column.
 */
package com.torbelio.voice.mobile.ui;

import static com.torbelio.voice.wifi.WifiHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.solo.R;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.voice.wifi.WIFIAccomActivity;
import com.torbelio.voice.wifi.WifiHost;
import com.torbelio.wifi.ws.service.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActSelectMusicTest {
    private WifiHost host;

    @Before
    public void setUp() throws Exception {
        // The address passed here is the one the screens must show in their URL.
        host = new WifiHost("192.168.1.23");
    }

    @After
    public void tearDown() {
        host.service.destroy();
    }

    /** From the record screen: the address, the server over the app folder, an upload listed and chosen. */
    @Test
    public void anUploadedSongIsListedAndChosen() throws Exception {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.ll_control_music).performClick();
        // The record screen's music row starts this screen for a result with request code 3006.
        ShadowActivity.IntentForResult started = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(3006, started.requestCode);
        ActSelectMusic screen = Robolectric.buildActivity(ActSelectMusic.class, started.intent).setup().get();
        assertEquals("http://192.168.1.23:7766/", ((TextView) screen.findViewById(R.id.wifi_ip_address)).getText().toString());
        // The screen must have bound the service to the same base folder and allowed root that
        // bindIntent builds here; the intents are compared by their data.
        assertEquals(WebService.bindIntent(screen, StoragePaths.BASE_DIR, new String[]{StoragePaths.ROOT_DIR}).getData(),
                host.serve().getData());

        ListView list = screen.findViewById(R.id.wifi_listview);
        until(() -> list.getAdapter() != null);
        // The count before the upload lets the later check expect exactly one new row.
        int before = list.getAdapter().getCount();
        assertEquals(200, host.upload("audio", "my song.m4a", "la la la".getBytes()));
        // The upload also appears in the served HTML index of /audio.
        assertTrue(host.get("/audio").contains(">my song.m4a</a>"));
        until(() -> list.getAdapter().getCount() == before + 1);
        File song = new File(StoragePaths.AUDIO_DIR, "my song.m4a");
        assertEquals("la la la", new String(Files.readAllBytes(song.toPath())));

        // Tapping row 0 and going back returns RESULT_OK with the uploaded song's path under
        // key_basic.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.pll_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(song.getPath(), shadowOf(screen).getResultIntent().getStringExtra("key_basic"));
    }

    /** The title opens the accompaniment Wi-Fi screen [3003]; its tapped upload comes back as key_basic. */
    @Test
    public void theAccompanimentScreenHandsItsTapBack() throws Exception {
        ActSelectMusic screen = Robolectric.buildActivity(ActSelectMusic.class).setup().get();
        screen.findViewById(R.id.tv_title).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActSelectMusic.REQUEST_SELECT_FILE, started.requestCode);
        WIFIAccomActivity accom = Robolectric.buildActivity(WIFIAccomActivity.class, started.intent).setup().get();
        assertEquals("http://192.168.1.23:7766/", ((TextView) accom.findViewById(R.id.wifi_ip_address)).getText().toString());
        assertEquals(WebService.bindIntent(accom, StoragePaths.BASE_DIR, new String[]{StoragePaths.ACCOM_DIR_NO_SEP}).getData(),
                host.serve().getData());

        ListView list = accom.findViewById(R.id.wifi_listview);
        until(() -> list.getAdapter() != null);
        // 1572864 bytes is exactly 1.5 × 1024 × 1024, which the row shows as "1.5".
        assertEquals(200, host.upload("accom", "backing one.m4a", new byte[1572864]));
        assertEquals(200, host.upload("accom", "backing two.m4a", new byte[]{3, 4}));
        // This screen serves only the accompaniment folder, so /audio is answered with 403.
        assertTrue(host.get("/audio").startsWith("403"));
        until(() -> list.getAdapter().getCount() == 2);
        assertTrue(WIFIAccomActivity.fileList.stream().anyMatch(row -> "1.5".equals(row.getSize())));
        String tapped = WIFIAccomActivity.fileList.get(1).getFilePath();
        // A tap finishes the accompaniment screen at once, with the row's path under filePath.
        list.performItemClick(null, 1, 0);
        assertTrue(accom.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accom).getResultCode());
        Intent back = shadowOf(accom).getResultIntent();
        assertEquals(tapped, back.getStringExtra("filePath"));

        // The result is handed back to the select screen by hand; that screen then finishes,
        // passing the same path on as key_basic.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertTrue(screen.isFinishing());
        assertEquals(tapped, shadowOf(screen).getResultIntent().getStringExtra("key_basic"));
    }

    /** A song chosen before is highlighted again on its own row (no header shift). */
    @Test
    public void theSongChosenBeforeIsMarkedOnItsRow() throws Exception {
        File dir = new File(StoragePaths.AUDIO_DIR);
        dir.mkdirs();
        for (String name : new String[]{"one.m4a", "two.m4a", "three.m4a"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes());
        }
        // one.m4a is rewritten as 900 × 1024 bytes, about 0.88 × 1024 × 1024, which the list shows
        // as "0.9".
        Files.write(new File(dir, "one.m4a").toPath(), new byte[900 * 1024]);
        File two = new File(dir, "two.m4a");
        ActSelectMusic screen = Robolectric.buildActivity(ActSelectMusic.class,
                new Intent().putExtra(ActSelectMusic.EXTRA_SELECTED_FILE, two.getPath())).setup().get();
        ListView list = screen.findViewById(R.id.wifi_listview);
        until(() -> list.getAdapter() != null);
        // The path passed as EXTRA_SELECTED_FILE is the adapter's selected path.
        assertEquals(two.getPath(), ((FileListAdapter) list.getAdapter()).getSelectedPath());
        assertTrue(((FileListAdapter) list.getAdapter()).getItems().stream()
                .anyMatch(row -> row.getName().equals("one.m4a") && "0.9".equals(row.getFileSize())));
    }
}
