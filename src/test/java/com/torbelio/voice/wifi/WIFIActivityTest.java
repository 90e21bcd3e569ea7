/*
 * Robolectric tests that drive the Wi-Fi screens against a real WebService and then act as a
 * computer's browser through WifiHost. Each test gets a fresh WifiHost, which stubs the phone's
 * address and mounts storage, plus one audio and one video file. A screen starts and sends its
 * bind; the test calls host.serve() to play the system's part and start the server. HTTP calls
 * then change the folders, and until() runs the main looper until the screen's list shows the
 * change.
 */
package com.torbelio.voice.wifi;

import static com.torbelio.voice.wifi.WifiHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.solo.R;
import com.torbelio.library.media.MediaPlayerManager;
import com.torbelio.library.media.mediaset.MediaSetPreferences;
import com.torbelio.library.ui.adapter.FileListAdapter;
import com.torbelio.voice.mobile.ui.ActSelectMusic;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.service.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WIFIActivityTest {
    /**
     * Replaced inside the no-network test; tearDown destroys the service of whichever host the
     * field holds at the end.
     */
    private WifiHost host;
    private File audio;
    private File video;

    @Before
    public void setUp() throws Exception {
        host = new WifiHost("10.0.0.7");
        audio = new File(StoragePaths.AUDIO_DIR);
        video = new File(StoragePaths.VIDEO_DIR);
        audio.mkdirs();
        video.mkdirs();
        // Fixed contents, so a download can be checked against its text: get returns the code and
        // body, giving "200 an audio work".
        Files.write(new File(audio, "song.aac").toPath(), "an audio work".getBytes());
        Files.write(new File(video, "clip.mp4").toPath(), "a video work".getBytes());
    }

    @After
    public void tearDown() {
        host.service.destroy();
    }

    /**
     * Gives -1 while no adapter is set, so a wait for 2 or 3 rows cannot pass before the list has
     * loaded.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Started by its intent: the works listed, then uploaded, downloaded and deleted from a browser. */
    @Test
    public void worksMoveBothWaysAndTheListFollows() throws Exception {
        WIFIActivity screen = Robolectric.buildActivity(WIFIActivity.class, new Intent(host.app, WIFIActivity.class)).setup().get();
        assertEquals("http://10.0.0.7:7766/", ((TextView) screen.findViewById(R.id.wifi_ip)).getText().toString());
        // The bind Intent the screen sent carries the same data that bindIntent builds for the
        // base folder and the audio and video folders; serve() hands it to onBind, which starts
        // the server.
        assertEquals(WebService.bindIntent(screen, StoragePaths.BASE_DIR,
                new String[]{StoragePaths.AUDIO_DIR_NO_SEP, StoragePaths.VIDEO_DIR_NO_SEP}).getData(), host.serve().getData());
        ListView list = screen.findViewById(R.id.wifi_listview);
        // The list loads in the background, so the rows are polled rather than read right away.
        until(() -> rows(list) == 2);

        assertTrue(host.get("/video").contains(">clip.mp4</a>"));
        assertEquals("200 an audio work", host.get("/audio/song.aac"));
        // A 921,600-byte upload must appear first in the list, with its size shown as "0.9".
        assertEquals(200, host.upload("audio", "new take.aac", new byte[900 * 1024]));
        until(() -> rows(list) == 3);
        assertEquals("new take.aac", ((FileListAdapter) list.getAdapter()).getItems().get(0).getName());
        assertEquals("0.9", ((FileListAdapter) list.getAdapter()).getItems().get(0).getSize());
        // The upload succeeds and the file is stored, but the row count stays at 3.
        assertEquals(200, host.upload("video", "notes.txt", "not a work".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(list));
        assertTrue(new File(video, "notes.txt").exists());

        // Deleting goes through the /dodelete/ path; the list drops back to the two rows left.
        assertEquals(200, host.delete("video/clip.mp4"));
        until(() -> rows(list) == 2);
        assertFalse(new File(video, "clip.mp4").exists());

        // Leaving by the top button after the changes returns result code 1 with isUpdate set.
        screen.findViewById(R.id.top_rl_btn).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isUpdate", false));
    }

    /**
     * The play shortcut opens the video player on the last played work, under the extra it reads;
     * a track that ends after the screen is gone is let be.
     */
    @Test
    public void thePlayShortcutOpensTheVideoPlayer() {
        // A saved media set named "clip" pointing at the video file is the last played work the
        // shortcut uses.
        String clip = new File(video, "clip.mp4").getPath();
        MediaSetPreferences.saveMediaSet(host.app, "clip", clip);
        ActivityController<WIFIActivity> controller = Robolectric.buildActivity(WIFIActivity.class).setup();
        WIFIActivity screen = controller.get();
        View play = screen.findViewById(R.id.top_play_bt);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActVideoPlayer.class.getName(), started.getComponent().getClassName());
        // Starting the player from the captured Intent checks that it finds the name under the
        // extra the screen set.
        ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class, started).setup().get();
        assertEquals("clip", ((TextView) player.findViewById(R.id.tv_file_name)).getText().toString());

        // After the screen is destroyed, the completion callback held in MediaPlayerManager's
        // private field is fired with a null player; the test passes if nothing throws.
        controller.pause().stop().destroy();
        MediaPlayer.OnCompletionListener ended = ReflectionHelpers.getField(MediaPlayerManager.getInstance(), "completionCallback");
        ended.onCompletion(null);
    }

    /** No network, no storage, no address: each screen shows its hint and binds nothing. */
    @Test
    public void withNoNetworkOrStorageTheScreensShowTheirHints() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the later parts of the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        noWifiShown(Robolectric.buildActivity(WIFIActivity.class).setup().get());
        TextView accomIp = Robolectric.buildActivity(WIFIAccomActivity.class).setup().get().findViewById(R.id.wifi_ip_address);
        assertEquals(host.app.getString(R.string.wifi_no_signal), accomIp.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With a network but no address, the music screen shows the same no-signal text.
        host = new WifiHost(null);
        TextView musicIp = Robolectric.buildActivity(ActSelectMusic.class).setup().get().findViewById(R.id.wifi_ip_address);
        assertEquals(host.app.getString(R.string.wifi_no_signal), musicIp.getText().toString());

        host = new WifiHost("10.0.0.7");
        // With an address but storage unmounted, the screen still shows the no-Wi-Fi hint, and no
        // started Intent in the whole test carries data, so no screen sent a bind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        noWifiShown(Robolectric.buildActivity(WIFIActivity.class).setup().get());
        for (Intent intent : shadowOf(host.app).getAllStartedServices()) {
            assertNull(intent.getData());
        }
    }

    private void noWifiShown(WIFIActivity screen) {
        assertEquals(View.GONE, screen.findViewById(R.id.wifi_ip).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wifi_hint_no_wifi).getVisibility());
    }

    /** A server error stops the screen's server; the service going away stops it, coming back restarts it. */
    @Test
    public void aServerErrorAndTheServiceGoingAwayStopTheScreen() throws Exception {
        WIFIActivity screen = Robolectric.buildActivity(WIFIActivity.class).setup().get();
        // Holding the port makes the server fail to start; once the looper runs, the screen shows
        // the no-Wi-Fi hint and has unbound its single connection.
        try (ServerSocket taken = new ServerSocket(Constants.Config.PORT)) {
            host.serve();
        }
        shadowOf(Looper.getMainLooper()).idle();
        noWifiShown(screen);
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());

        WIFIAccomActivity accom = Robolectric.buildActivity(WIFIAccomActivity.class).setup().get();
        Intent bound = host.serve();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.service.get().isRunning());
        // Unmounting turns the second screen to no signal and unbinds it, making two unbound
        // connections in all; onUnbind is then called by hand, as serve() does for onBind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        TextView ip = accom.findViewById(R.id.wifi_ip_address);
        assertEquals(host.app.getString(R.string.wifi_no_signal), ip.getText().toString());
        assertEquals(2, shadowOf(host.app).getUnboundServiceConnections().size());
        host.service.get().onUnbind(bound);

        // Cleared so the next serve() picks only the bind sent after the storage comes back, whose
        // data must match the first one.
        shadowOf(host.app).clearStartedServices();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://10.0.0.7:7766/", ip.getText().toString());
        assertEquals(bound.getData(), host.serve().getData());
    }
}
