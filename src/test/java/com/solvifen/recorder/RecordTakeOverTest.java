/*
 * Checks that RecordAudioManager can take over a recording that SWRecordService started from the
 * headset record button, and continue it into the same AAC file. The service records for half a
 * second before the manager takes over. The manager inherits the service's byte count, recorded
 * time and file path, while the service's task is cleared and its state set to STOP. A wave
 * subclass counts the bytes the manager adds afterwards, and the decoded file must hold both
 * parts.
 */
package com.solvifen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.audioreader.AacRandomAccessReader;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.service.RecordState;
import com.solvifen.service.SWRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordTakeOverTest {

    @Test
    public void aRecordingTheServiceStartedIsTakenOverIntoOneAacFile() throws Exception {
        AudioTestFiles.mountStorage();
        AudioTestFiles.feedMicrophone(12000);
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        // the headset's record button as the SDK hands it on; behind the licence gate the
        // headset's audio never arrives, so the capture is the phone microphone's
        service.onRecordButtonPressed();
        Thread.sleep(500);

        final long[] written = {0};
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication()) {
            @Override
            public void writePcm(byte[] data) {
                written[0] += data.length;
                super.writePcm(data);
            }
        };
        final boolean[] stopped = {false};
        RecordAudioManager manager = new RecordAudioManager();
        manager.init(RuntimeEnvironment.getApplication(), new RecordCallback() {
            public void onStartResult(boolean success) {
            }

            public void onFinishResult(boolean success) {
            }

            public void onStopped(boolean success) {
                stopped[0] = true;
            }
        }, wave);
        // Read before the take-over, while the service's writer is still set, so it can be
        // compared with the manager's path afterwards.
        String servicePath = SWRecordService.recordWriter.getFilePath();
        assertTrue(manager.takeOverRecord());
        long byService = manager.recordedBytes;
        assertTrue("the service recorded before the take-over", byService > 0);
        // Recorded time is derived from the inherited bytes at 176400 bytes a second, allowing 1
        // ms for rounding.
        assertEquals(byService * 1000 / 176400, manager.getRecordedTime(), 1);
        assertNull(SWRecordService.recordTask);
        assertEquals(RecordState.RecordStatus.STOP, RecordState.recordStatus);
        assertEquals(servicePath, manager.getFilePath());

        long deadline = System.currentTimeMillis() + 15000;
        // Waits for one second of new PCM, 176400 bytes, written by the manager itself.
        while (written[0] < 176400 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        manager.stop();
        while (!stopped[0] && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(stopped[0]);

        File[] files = new File(StoragePaths.AUDIO_DIR).listFiles();
        // Exactly one file in the audio folder, so the take-over appended to the service's file
        // instead of creating another.
        assertEquals(1, files.length);
        assertEquals(servicePath, files[0].getPath());
        // Both byte counts together give the duration registered for the reader.
        AudioTestFiles.registerDuration(servicePath, (int) ((byService + written[0]) * 1000 / 176400));
        AacRandomAccessReader reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(servicePath));
        long decoded = 0;
        for (byte[] pcm = reader.readNextFrame(); pcm != null; pcm = reader.readNextFrame()) {
            decoded += pcm.length;
        }
        reader.close();
        // both parts are in the file; the encoder holds back one frame of look-ahead
        assertEquals(byService + written[0], decoded, AudioTestFiles.FRAME_BYTES);
    }
}
