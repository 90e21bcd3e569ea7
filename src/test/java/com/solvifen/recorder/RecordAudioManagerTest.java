/*
 * Runs RecordAudioManager end to end on the Robolectric shadows, with a fed microphone, a
 * registered accompaniment length and every MediaPlayer shadow collected as it is created. An
 * AudioWave subclass counts the PCM bytes handed to it and keeps the highest left level, so the
 * test can check both the countdown gap and the captured signal. Recording runs on other threads,
 * so the callbacks only set flags or counters and the test polls them with sleeps against a
 * deadline. The finished file is decoded with AacRandomAccessReader, and its PCM total is compared
 * with what the wave received.
 */
package com.solvifen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.audioreader.AacRandomAccessReader;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.media.writer.AudioFileWriter;
import com.solvifen.alaya.views.AudioWave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioManagerTest {

    @Test
    public void recordsMicrophoneToAacWithCountdownAccompanimentAndLevels() throws Exception {
        AudioTestFiles.mountStorage();
        AudioTestFiles.feedMicrophone(12000);
        String accompaniment = StoragePaths.ACCOM_DIR + "song.mp3";
        AudioTestFiles.registerDuration(accompaniment, 60000);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made during the run is kept, so the accompaniment's player can be
        // found by its data source later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        final long[] written = {0};
        final float[] maxLevel = {0};
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication()) {
            @Override
            public void writePcm(byte[] data) {
                written[0] += data.length;
                super.writePcm(data);
            }

            @Override
            public synchronized void onLeftLevel(float level) {
                // The parent runs first, so the wave's own level handling is unchanged.
                super.onLeftLevel(level);
                maxLevel[0] = Math.max(maxLevel[0], level);
            }
        };
        final boolean[] result = new boolean[2]; // countdown finished, stopped
        RecordAudioManager manager = new RecordAudioManager();
        manager.init(RuntimeEnvironment.getApplication(), new RecordCallback() {
            public void onStartResult(boolean success) {
            }

            public void onFinishResult(boolean success) {
                result[0] = success;
            }

            public void onStopped(boolean success) {
                result[1] = true;
            }
        }, wave);
        manager.setAccompanimentPath(accompaniment);

        assertTrue(manager.startRecord(0));
        assertEquals("STEREO", manager.getAudioMode());
        // Read before stopping, so the file checked later is the one this take wrote.
        String path = manager.getFilePath();
        // After one second the countdown index must be above zero while no PCM has reached the
        // wave, which shows samples are written only after the countdown.
        Thread.sleep(1000);
        assertTrue("countdown runs", wave.getIndex() > 0);
        assertEquals(0, written[0]);
        long deadline = System.currentTimeMillis() + 15000;
        // Polls every 20 ms until two seconds have been recorded, giving up at the 15 s deadline
        // that the stop wait below also uses.
        while (manager.getRecordedTime() < 2000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(result[0]);
        // The countdown has ended successfully and its index is back to 0.
        assertEquals(0, wave.getIndex());
        ShadowMediaPlayer song = null;
        for (ShadowMediaPlayer p : players) {
            // Compares through DataSource.toDataSource so the path is matched in the same form the
            // shadow holds it.
            if (DataSource.toDataSource(accompaniment).equals(p.getDataSource())) {
                song = p;
            }
        }
        assertNotNull("accompaniment player made", song);
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());

        manager.stop();
        while (!result[1] && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(result[1]);
        assertFalse(manager.isRecording());
        // Only a real signal from the fed microphone can lift the kept level above 0.3.
        assertTrue("tone level reached the wave", maxLevel[0] > 0.3f);

        File file = new File(path);
        assertEquals(new File(StoragePaths.AUDIO_DIR), file.getParentFile());
        assertTrue(file.getName().endsWith(StoragePaths.AAC_EXT));
        // 176400 bytes a second is 44100 frames of two 16-bit channels. For example, 352800
        // written bytes register a 2000 ms file so the reader can open it.
        AudioTestFiles.registerDuration(path, (int) (written[0] * 1000 / 176400));
        AacRandomAccessReader reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(path));
        long decoded = 0;
        for (byte[] pcm = reader.readNextFrame(); pcm != null; pcm = reader.readNextFrame()) {
            decoded += pcm.length;
        }
        reader.close();
        // At least two seconds of PCM, 352800 bytes, went to the wave.
        assertTrue(written[0] >= 2000 * 176400L / 1000);
        // the encoder holds back one frame of look-ahead
        assertEquals(written[0], decoded, AudioTestFiles.FRAME_BYTES);
    }

    /** A write error in the file ends the take on its own; a read error from the microphone leaves stop able to end it. */
    @Test
    public void aFileOrMicrophoneErrorStillEndsTheTake() throws Exception {
        AudioTestFiles.mountStorage();
        final int[] stopped = {0};
        RecordAudioManager manager = new RecordAudioManager();
        manager.init(RuntimeEnvironment.getApplication(), new RecordCallback() {
            public void onStartResult(boolean success) {
            }

            public void onFinishResult(boolean success) {
            }

            public void onStopped(boolean success) {
                stopped[0]++;
            }
        }, new AudioWave(RuntimeEnvironment.getApplication()));
        // Replaces the manager's writer so that every write fails as soon as samples start
        // arriving.
        manager.audioWriter = new AudioFileWriter() {
            @Override
            public synchronized void write(byte[] pcm) throws IOException {
                throw new IOException("disk full");
            }
        };
        assertTrue(manager.startRecord(0));
        long deadline = System.currentTimeMillis() + 10000; // writing begins after the countdown
        while (stopped[0] < 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Exactly one onStopped for the failed take, and the manager no longer reports recording.
        assertEquals(1, stopped[0]);
        assertFalse(manager.isRecording());

        // From here on, every microphone read returns ERROR_DEAD_OBJECT instead of data.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        assertTrue(manager.startRecord(0));
        Thread.sleep(200);
        // Stop is called after the failing reads, and a second onStopped, for exactly two in all,
        // must follow within three seconds.
        manager.stop();
        deadline = System.currentTimeMillis() + 3000;
        while (stopped[0] < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, stopped[0]);
    }
}
