/*
 * Checks that MediaPlayerService keeps working after a data source fails to load and after a stop.
 * Robolectric's MediaPlayer shadow gives every source a 60 s duration and throws IOException for
 * one path. The test loads that path, then loads, plays and stops two more tracks in turn,
 * checking the service's private player each time.
 */
package com.torbelio.library.audio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.torbelio.library.bean.AudioInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /** After a track that cannot be read, and after a stop, the next track loads and plays. */
    @Test
    public void aFailedLoadOrAStopLetsTheNextTrackPlay() {
        // MediaInfo(60000, 0) gives every source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException("gone"));
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        MediaPlayerService.PlayerBinder binder = (MediaPlayerService.PlayerBinder) service.onBind(new Intent());
        binder.loadInfo(new AudioInfoBean("gone", "/sdcard/gone.mp3"));
        for (String path : new String[]{"/sdcard/one.mp3", "/sdcard/two.mp3"}) {
            binder.loadInfo(new AudioInfoBean("song", path));
            // Idling the main looper lets the preparation finish before play() is called.
            shadowOf(Looper.getMainLooper()).idle();
            binder.play();
            // Reads the service's private "player" field by reflection, so the test depends on
            // that field name.
            MediaPlayer player = ReflectionHelpers.getField(service, "player");
            assertTrue(player.isPlaying());
            // Confirms the player now holds the newly loaded path rather than an earlier one.
            assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
            binder.stop();
        }
    }
}
