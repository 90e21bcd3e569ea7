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

import com.solvifen.alaya.core.DensityUtils;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.camera.CameraUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordGLSurfaceViewTest {

    /** Adds a back (0) and a front (1) camera, shows the view at 1080x1920 and opens the camera through onResume. */
    public static CameraRecordGLSurfaceView openView(Activity activity) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(1080, 1920));
        shadowOf(Looper.getMainLooper()).idle();
        view.onResume();
        waitFor(() -> view.frameRecorder != null);
        return view;
    }

    /** Polls a condition set on another thread (the GL thread) for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
        }
    }

    private static void touch(CameraRecordGLSurfaceView view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @After
    public void tearDown() {
        CameraHolder.getInstance().release();
    }

    @Test
    public void opensCameraAndReadsZoomAndExposureRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        openView(activity);
        // the host camera zooms 0..30; exposure is ShadowCamera's -6..6
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.set("zoom", 0);
        assertEquals(30, CameraUtils.getMaxZoom());
        assertEquals(0, CameraUtils.getZoom());
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6), CameraUtils.getExposureCompensations());
        assertEquals(0f, CameraUtils.getExposureCompensation(), 0f);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void zoomBarAndExposureSliderReachCameraParameters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.set("zoom", 0);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.draw(canvas);

        // drag the zoom knob from the bar's left end to the middle: half of 0..30
        float barY = 1920 - DensityUtils.dp2px(15);
        touch(view, MotionEvent.ACTION_DOWN, DensityUtils.dp2px(28), barY);
        touch(view, MotionEvent.ACTION_MOVE, 540, barY);
        touch(view, MotionEvent.ACTION_UP, 540, barY);
        assertEquals(15, CameraHolder.getInstance().getParameters().getZoom());

        // tap to focus, then drag the exposure knob beside the circle to the top of its track
        touch(view, MotionEvent.ACTION_DOWN, 540, 960);
        touch(view, MotionEvent.ACTION_UP, 540, 960);
        view.draw(canvas);
        float knobX = 540 + DensityUtils.dp2px(32) + DensityUtils.dp2px(5) + 2;
        touch(view, MotionEvent.ACTION_DOWN, knobX, 960);
        touch(view, MotionEvent.ACTION_MOVE, knobX, 960 - DensityUtils.dp2px(48));
        assertEquals(6, CameraHolder.getInstance().getParameters().getExposureCompensation());
    }

    @Test
    public void switchCameraOpensTheFrontCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = openView(activity);
        Camera back = ReflectionHelpers.getField(CameraHolder.getInstance(), "camera");
        view.switchCamera();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        waitFor(() -> CameraHolder.getInstance().isOpened());
        assertFalse(view.isCameraBackward());
        assertTrue(shadowOf(back).isReleased());
    }
}
