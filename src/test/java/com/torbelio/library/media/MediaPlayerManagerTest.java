/*
 * Checks with Robolectric's ShadowMediaPlayer that MediaPlayerManager tells its prepared listener
 * exactly once, and only after main-looper work runs. The sequence is a source whose data source
 * throws IOException, then a playable source opened twice. Every source the shadow sees reports a
 * 60000 ms length.
 */
package com.torbelio.library.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

    /** Opened again while preparing, the listener hears nothing until the player is ready; a source that fails is let go, so the next opens. */
    @Test
    public void preparedIsToldOnlyOfAReadyPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        Uri gone = Uri.parse("file:///sdcard/gone.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("gone"));
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        manager.setEnabled(true);
        int[] told = {0};
        manager.setPreparedListener(mp -> told[0]++);

        // All three opens happen before any looper work, so the count is still 0. After idle()
        // runs the queued preparation, a count of 1 shows two things: the repeated open gave no
        // second notice, and the failed source did not stop the next one.
        manager.open(app, gone);
        manager.open(app, Uri.parse("file:///sdcard/song.mp3"));
        manager.open(app, Uri.parse("file:///sdcard/song.mp3"));
        assertEquals(0, told[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told[0]);
        manager.release(true);
    }
}
