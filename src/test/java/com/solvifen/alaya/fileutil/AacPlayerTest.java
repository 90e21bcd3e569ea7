/*
 * Plays generated AAC files through AacPlayer into Robolectric's shadow AudioTrack and collects
 * every written byte in played. The first test checks the byte total, the end callback and the
 * progress reports. It then starts a new player after seekTo and checks the loudness of the PCM it
 * plays against the stepped tones in the file. The second test runs a player with no callback and
 * waits on its isRunning flag instead.
 */
package com.solvifen.alaya.fileutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.media.AudioFormat;

import com.solvifen.alaya.AudioTestFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AacPlayerTest {
    /**
     * The player's thread writes this buffer through the listener while the test reads it, so
     * every access locks it.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        }
    };

    @After
    public void tearDown() {
        // The listener is registered on the shadow class, so it is removed after each test to stop
        // later players from writing into this instance's buffer.
        ShadowAudioTrack.removeAudioDataListener(track);
    }

    @Test
    public void playsToAudioTrackWithProgressEndAndPerMilleSeek() throws Exception {
        AudioTestFiles.mountStorage();
        // 100 frames in ten steps of loudness: frame k is at 2500 * (k / 10 + 1)
        String path = AudioTestFiles.writeAac(100, 2500, 5000, 7500, 10000, 12500, 15000, 17500, 20000, 22500, 25000);
        // 100 frames of 1024 samples at 44100 Hz: 102400000 / 44100 = 2321 ms.
        int durationMs = 100 * 1024 * 1000 / 44100;
        AudioTestFiles.registerDuration(path, durationMs);
        ShadowAudioTrack.addAudioDataListener(track);
        ShadowAudioTrack.setMinBufferSize(14144); // what a phone reports for 44.1 kHz stereo; the default is far smaller

        AacPlayer player = new AacPlayer(path, null);
        final List<Long> progress = new ArrayList<>();
        final boolean[] ended = {false};
        player.setCallback(new PlayCallback() {
            @Override
            public void onProgress(long ms) {
                progress.add(ms);
            }

            @Override
            public void onPlayEnd() {
                ended[0] = true;
            }
        });
        assertEquals(durationMs, player.getDuration());
        player.start();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s; the same deadline also bounds the seek part below.
        while (!ended[0] && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(ended[0]);
        // 99 packets of 4096 bytes, less what PcmPlayer still holds short of a whole track buffer
        int minBuffer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(99 * 4096, played.size(), minBuffer);
        // 99 frames make four whole groups of 22 (88 frames), so exactly four reports arrive.
        assertEquals(4, progress.size());
        // a report after each 22 frames (just over 500 ms of PCM), in ms of PCM played
        for (int i = 0; i < progress.size(); i++) {
            // Report i comes after (i + 1) × 22 frames: the first at 22528 × 1000 / 44100 ≈ 510.8
            // ms, the fourth at about 2043 ms.
            assertEquals((i + 1) * 22 * 1024 * 1000 / 44100.0, progress.get(i), 1);
        }

        Thread.sleep(100);
        player.release();
        synchronized (played) {
            played.reset();
        }
        player = new AacPlayer(path, null);
        // 550 per mille puts playback at frame 55 of 100.
        player.seekTo(550);
        player.start();
        // Waits for four 4096-byte packets, so the scan below has data up to byte 12288.
        while (played.size() < 4 * 4096 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        player.stop();
        byte[] pcm;
        synchronized (played) {
            pcm = played.toByteArray();
        }
        // 55% of the way in lies in the sixth step (frames 50-59), at 15000
        int peak = 0;
        // Bytes 4096 to 12288, the second and third packets, are read as little-endian 16-bit
        // samples; the tolerance of 1250 is half a loudness step.
        for (int i = 4096; i < 3 * 4096; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertEquals(15000, peak, 1250);
        player.release();
    }

    @Test
    public void playsToTheEndWithoutACallback() throws Exception {
        AudioTestFiles.mountStorage();
        String path = AudioTestFiles.writeAac(100, 2500);
        AudioTestFiles.registerDuration(path, 100 * 1024 * 1000 / 44100);
        ShadowAudioTrack.addAudioDataListener(track);
        AacPlayer player = new AacPlayer(path, null);
        player.start();
        long deadline = System.currentTimeMillis() + 20000;
        // With no callback there is no end notice, so the test waits for the player's isRunning
        // flag to drop.
        while (player.isRunning && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(player.isRunning);
        int minBuffer = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The byte total matches the run with a callback, so a missing callback must not stop
        // playback early.
        assertEquals(99 * 4096, played.size(), minBuffer);
        player.release();
    }
}
