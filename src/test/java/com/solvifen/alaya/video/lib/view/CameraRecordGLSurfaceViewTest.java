/*
 * Drives CameraRecordGLSurfaceView under Robolectric with shadow cameras and a shadow microphone.
 * openView registers a back and a front camera, lays the view out at 1080x1920 and waits for the
 * GL thread to create its frameRecorder. The touch and pinch helpers then send gestures that must
 * reach the zoom and exposure parameters held by the CameraHolder singleton. Other tests switch to
 * the front camera, check that a recorder which cannot start is reported once, and use a fake
 * FrameRecorder to check that microphone samples arrive whole and in order.
 */
package com.solvifen.alaya.video.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.core.DensityUtils;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
import com.solvifen.alaya.video.lib.recorder.FrameRecorder;
import com.solvifen.alaya.views.SoundDanceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordGLSurfaceViewTest {

    /** Adds a back (0) and a front (1) camera, shows the view at 1080x1920 and opens the camera through onResume. */
    public static CameraRecordGLSurfaceView openView(Activity activity) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera info is registered before the view exists, so both cameras are known when it
        // opens one.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(1080, 1920));
        // Idling the main looper runs the callbacks queued by setContentView before onResume opens
        // the camera.
        shadowOf(Looper.getMainLooper()).idle();
        view.onResume();
        waitFor(() -> view.frameRecorder != null);
        return view;
    }

    /** Polls a condition set on another thread (the GL thread) for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The assertion fails the test once 10 s pass without the condition holding; the 10 ms
            // sleep keeps the poll from spinning.
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
        }
    }

    private static void touch(CameraRecordGLSurfaceView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Two fingers spacing apart, centred on the view. */
    private static void pinch(CameraRecordGLSurfaceView view, int action, float spacing) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids default to 0, so the second finger is given id 1 to tell the two apart.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The fingers sit on the horizontal line through the view's centre, (540, 960), spacing
        // apart.
        at[0].x = 540 - spacing / 2;
        at[1].x = 540 + spacing / 2;
        at[0].y = at[1].y = 960;
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // The camera lives in the CameraHolder singleton, so it is released here; otherwise the
        // next test would find it still open.
        CameraHolder.getInstance().release();
    }

    @Test
    public void opensCameraAndReadsZoomAndExposureRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        openView(activity);
        // the host camera zooms 0..30; exposure is ShadowCamera's -6..6
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        // These keys make the camera report zoom 0 in a range of 0 to 30, the values CameraUtils
        // is then expected to return.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.set("zoom", 0);
        assertEquals(30, CameraUtils.getMaxZoom());
        assertEquals(0, CameraUtils.getZoom());
        // Compensations are listed from highest to lowest.
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6), CameraUtils.getExposureCompensations());
        assertEquals(0f, CameraUtils.getExposureCompensation(), 0f);
        // The back camera, id 0, is the one opened by default.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void zoomBarAndExposureSliderReachCameraParameters() {
        CameraRecordGLSurfaceView view = zoomableView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

        // drag the zoom knob from the bar's left end to the middle: half of 0..30
        float barY = 1920 - DensityUtils.dp2px(15);
        touch(view, MotionEvent.ACTION_DOWN, DensityUtils.dp2px(28), barY);
        touch(view, MotionEvent.ACTION_MOVE, 540, barY);
        touch(view, MotionEvent.ACTION_UP, 540, barY);
        assertEquals(15, CameraHolder.getInstance().getParameters().getZoom());

        // tap to focus, then drag the exposure knob beside the circle to the top of its track
        touch(view, MotionEvent.ACTION_DOWN, 540, 960);
        touch(view, MotionEvent.ACTION_UP, 540, 960);
        // Drawing after the tap places the focus circle and its exposure knob, which the drag
        // below has to hit.
        view.draw(canvas);
        // The knob lies to the right of the focus circle's centre by 32 dp plus 5 dp plus 2 px.
        float knobX = 540 + DensityUtils.dp2px(32) + DensityUtils.dp2px(5) + 2;
        touch(view, MotionEvent.ACTION_DOWN, knobX, 960);
        // Dragging 48 dp upward reaches the top of the track and the highest compensation, 6.
        touch(view, MotionEvent.ACTION_MOVE, knobX, 960 - DensityUtils.dp2px(48));
        assertEquals(6, CameraHolder.getInstance().getParameters().getExposureCompensation());
    }

    /** A drawn camera view whose camera zooms from 0 to 30. */
    private CameraRecordGLSurfaceView zoomableView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.set("zoom", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One draw before returning lays out the zoom bar that the tests touch.
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void switchCameraOpensTheFrontCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        // The back camera object is kept so its release can be checked after the switch.
        Camera back = ReflectionHelpers.getField(CameraHolder.getInstance(), "camera");
        view.switchCamera();
        // The switch completes on another thread, so the test waits for camera 1 to be opened and
        // then for the holder to report it open.
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        waitFor(() -> CameraHolder.getInstance().isOpened());
        assertFalse(view.isCameraBackward());
        assertTrue(shadowOf(back).isReleased());
    }

    /** Fingers spread slowly from 200 to 300 px: zoom 0 of 0..30 grows by half the range, once. */
    @Test
    public void slowPinchZoomsByTheSpreadFromItsStart() {
        CameraRecordGLSurfaceView view = zoomableView();
        touch(view, MotionEvent.ACTION_DOWN, 440, 960);
        // Pointer index 1 goes into the action's index bits, marking the second finger as the one
        // that went down.
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        // The moves come at spacings of 220, 260 and 300.
        for (int spacing = 220; spacing <= 300; spacing += 40) {
            pinch(view, MotionEvent.ACTION_MOVE, spacing);
        }
        assertEquals(15, CameraHolder.getInstance().getParameters().getZoom());
    }

    /** A recorder that cannot start (no file named) is reported once, as a failure. */
    @Test
    public void recorderThatFailsToStartIsReportedOnlyAsAFailure() {
        AudioTestFiles.feedMicrophone(12000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        view.setVolumeView(new SoundDanceView(activity, null), new SoundDanceView(activity, null));
        List<Boolean> started = Collections.synchronizedList(new ArrayList<>());
        // An empty file name keeps the recorder from starting; started collects every start result
        // the view reports.
        view.recordWithResolution(1, "", started::add);
        waitFor(view::isRecording);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            view.draw(canvas); // the countdown's 3, 2, 1, then the start
        }
        view.stopRecording(null);
        // Exactly one result, false: no success is reported before or after the failure.
        assertEquals(Collections.singletonList(false), started);
    }

    /** The recorder gets the microphone's samples whole and in order, also while the video lags behind the audio. */
    @Test
    public void recordsTheMicrophoneSamplesInOrderWhileVideoLags() throws Exception {
        // next carries over from one read to the next, so the fed samples count 0, 1, 2 and so on
        // in little-endian byte order across reads.
        short[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, next[0]++) {
                    data[offset + i] = (byte) next[0];
                    data[offset + i + 1] = (byte) (next[0] >> 8);
                }
                // Each read takes about 5 ms, so audio builds up over time instead of arriving all
                // at once.
                SystemClock.sleep(5);
                return size;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        view.setVolumeView(new SoundDanceView(activity, null), new SoundDanceView(activity, null));
        List<Short> recorded = Collections.synchronizedList(new ArrayList<>());
        double[] video = {0};
        // The fake replaces the recorder the GL thread made. It keeps every sample it is given and
        // reports video[0] as the video timestamp.
        view.frameRecorder = new FrameRecorder() {
            @Override
            public synchronized double getTimestamp() {
                return video[0];
            }

            @Override
            public synchronized void recordAudioFrame(ShortBuffer samples, int len) {
                for (int i = 0; i < len / 2; i++) {
                    // Samples are taken in native order whatever order the buffer has, so they
                    // compare equal to the values the source built.
                    recorded.add(samples.order() == ByteOrder.nativeOrder() ? samples.get(i) : Short.reverseBytes(samples.get(i)));
                }
            }
        };
        view.beginRecording(activity.getCacheDir() + "/take.mp4");
        waitFor(view::isRecording);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            view.draw(canvas);
        }
        Thread.sleep(300); // audio comes in before the first video frame
        // Until here the video timestamp stays 0 while 300 ms of audio builds up; from now on it
        // is far ahead.
        video[0] = 1e9;
        // 20 × 2048 = 40960 samples must arrive before recording stops.
        waitFor(() -> recorded.size() >= 20 * 2048);
        view.stopRecording(null);
        for (int i = 0; i < 20 * 2048; i++) {
            // Sample i must equal i cast to short, which wraps at 32768 just as next does, so any
            // dropped, repeated or reordered sample fails at its index.
            assertEquals("sample " + i, (short) i, (short) recorded.get(i));
        }
    }

    /** A camera without separate video sizes (the platform gives null) logs its preview sizes instead. */
    @Test
    public void logsVideoSizesOfACameraWithoutSeparateOnes() {
        // A default CameraInfo at id 0 lets Camera.open(0) succeed; the test passes if the logging
        // call does not throw.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        new CameraUtils().logSupportedVideoSizes(Camera.open(0));
    }
}
