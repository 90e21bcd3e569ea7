/*
 * Records a short video through RecordVideoManager and inspects the resulting .mp4 with the
 * ffprobe and ffmpeg command-line tools, so both must be on the path where the tests run. The
 * microphone is a generated sine tone paced at real time, and camera preview frames are pushed by
 * hand through the camera shadow. Manager callbacks are appended to a synchronized list, and the
 * tests wait on that list or on the view's state with the waitFor helper. A second test checks
 * that a released camera view refuses to start.
 */
package com.solvifen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;

import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceViewTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoManagerTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        CameraHolder.getInstance().release();
    }

    /**
     * Countdown, start, two seconds of camera frames and microphone tone, stop: the .mp4 in the
     * video folder holds H.264 video and AAC audio as long as the recorded time.
     */
    @Test
    public void recordsVideoWithMicrophoneAudioIntoMp4() throws Exception {
        // the microphone: a 440 Hz stereo tone at the real rate
        long[] sample = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each pass writes one 4-byte frame: the same 16-bit sample, low byte first, into
                // left and right. sample[0] carries on across reads, so the sine stays continuous.
                for (int i = 0; i + 3 < size; i += 4, sample[0]++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0] / 44100.0));
                    data[offset + i] = data[offset + i + 2] = (byte) s;
                    data[offset + i + 1] = data[offset + i + 3] = (byte) (s >> 8);
                }
                // Sleeps as long as the bytes would take to play, so the tone arrives at the real
                // rate; 3528 bytes, for example, take 20 ms.
                SystemClock.sleep(size * 1000L / 176400);
                return size;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = CameraRecordGLSurfaceViewTest.openView(activity);
        view.setVolumeView(new SoundDanceView(activity, null), new SoundDanceView(activity, null));
        // Synchronized because callbacks arrive from recording threads while the test thread reads
        // the list.
        List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());
        RecordCallback callback = new RecordCallback() {
            public void onStartResult(boolean success) { events.add("start " + success); }
            public void onFinishResult(boolean success) { events.add("finish " + success); }
            public void onStopped(boolean success) { events.add("stopped " + success); }
        };
        RecordVideoManager manager = new RecordVideoManager();
        manager.init(activity, callback, view);
        manager.startRecord(1);
        String path = manager.getFilePath();
        // Waits until the view reports it is recording before drawing the countdown frames.
        CameraRecordGLSurfaceViewTest.waitFor(view::isRecording);

        // the countdown shows 3, 2, 1, then recording starts
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            view.draw(canvas);
        }
        // Waits for onFinishResult(true), which marks the end of the countdown.
        CameraRecordGLSurfaceViewTest.waitFor(() -> events.contains("finish true"));

        // the camera delivers 30 preview frames a second for two seconds
        Camera camera = ReflectionHelpers.getField(CameraHolder.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width × height × 3/2 is the byte size of a 12-bit-per-pixel frame, so a 640 × 480
        // preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            SystemClock.sleep(33);
        }
        // Taken before stop, so it can be compared with the file's duration.
        long recorded = manager.getRecordedTime();
        manager.stop();
        CameraRecordGLSurfaceViewTest.waitFor(() -> events.contains("stopped false"));

        // Whatever else arrived later, the first callback was the successful start.
        assertEquals("start true", events.get(0));
        assertTrue(path, path.startsWith(StoragePaths.VIDEO_DIR) && path.endsWith(".mp4"));
        // Prints each stream's codec name, then the format duration, one per line without keys.
        // info therefore holds the video codec, the audio codec and the duration, in that order.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "csv=p=0", path).redirectErrorStream(true).start();
        String[] info = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split("\n");
        assertEquals(0, p.waitFor());
        assertEquals("h264", info[0]);
        assertEquals("aac", info[1]);
        assertTrue(recorded > 1500);
        // The file's duration must be within 0.3 s of the recorded time, which is itself over 1.5
        // s.
        assertEquals(recorded / 1000.0, Double.parseDouble(info[2]), 0.3);
        // the tone, not noise: 8000 of 32768 peak is a mean of -15.2 dB
        p = new ProcessBuilder("ffmpeg", "-i", path, "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        // The regex keeps only the number after mean_volume in ffmpeg's log.
        assertEquals(-15.2, Double.parseDouble(log.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1")), 1.5);
    }

    /** After the camera view is released a start is refused: failure goes to onStopped, no countdown end, no file. */
    @Test
    public void releasedCameraViewRefusesToRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = CameraRecordGLSurfaceViewTest.openView(activity);
        boolean[] released = {false};
        // The release finishes asynchronously, and its callback sets the flag the next line waits
        // on.
        view.release(() -> released[0] = true);
        CameraRecordGLSurfaceViewTest.waitFor(() -> released[0]);
        List<String> events = java.util.Collections.synchronizedList(new ArrayList<>());
        RecordVideoManager manager = new RecordVideoManager();
        manager.init(activity, new RecordCallback() {
            public void onStartResult(boolean success) { events.add("start " + success); }
            public void onFinishResult(boolean success) { events.add("finish " + success); }
            public void onStopped(boolean success) { events.add("stopped " + success); }
        }, view);
        manager.startRecord(0);
        CameraRecordGLSurfaceViewTest.waitFor(() -> !events.isEmpty());
        // The only callback is onStopped(true): no start result and no countdown end.
        assertEquals("[stopped true]", events.toString());
        // The view is not recording and no file exists at the path the manager chose.
        assertTrue(!view.isRecording() && !new java.io.File(manager.getFilePath()).exists());
    }
}
