/*
 * A GLSurfaceView that renders itself: it shows the camera preview and passes preview frames on
 * for recording. GL work runs on the render thread: onSurfaceCreated builds an external texture
 * and a SurfaceTexture, and each new camera frame calls requestRender, so onDrawFrame draws only
 * when a frame arrives. Camera control goes through the CameraHolder singleton. Resume, pause,
 * switch and size changes are queued with queueEvent so they run on the GL thread and meet the
 * static helpers below. Once the camera is open, frameRecorder is created and each preview frame
 * is handed to it.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
import com.solvifen.alaya.video.lib.recorder.FrameRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机预览的 GLSurfaceView：打开相机、显示预览，并把预览帧交给 frameRecorder。
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {
    private static final String TAG = "Video_CGE";

    /**
     * Non-null from onCameraOpened until releaseCamera. setOnCreateCallback takes non-null to mean
     * the camera and recorder are already up.
     */
    protected FrameRecorder frameRecorder;
    // 0-3: screen orientation, read by the overlay geometry
    protected int screenStatus;

    private boolean cameraBackward = true;
    private boolean fitFullView;
    private final float[] clearColor = {0f, 0f, 0f, 1f};
    /**
     * The wanted record size. Its pixel area picks the closest preview size in applyRecordSize.
     */
    private int recordWidth = 720;
    private int recordHeight = 1280;
    /**
     * Set only by applyRecordSize; 0 until then, and onDrawFrame draws nothing while it is 0.
     */
    private int previewWidth;
    private int previewHeight;
    private String filterConfig = "";
    private float filterIntensity = 1f;
    private Bitmap maskBitmap;
    private BitmapCallback maskCallback;
    private TypeListener typeListener;
    private StateListener stateListener;
    private boolean enabled;
    private EnableCallback enableCallback;
    private CreateCallback createCallback;
    private ReleaseCallback releaseCallback;
    private SurfaceHolder.Callback surfaceCallback;

    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;
    private int viewWidth;
    private int viewHeight;
    private final float[] texMatrix = new float[16];
    /**
     * 32 bytes hold 8 floats: four (x, y) corners covering clip space from -1 to 1, drawn as one
     * triangle strip. After put the buffer position is at the end, which is why onDrawFrame resets
     * it to 0.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    public interface CreateCallback {
        void onCreateResult(boolean success);
    }

    public interface ReleaseCallback {
        void onReleased();
    }

    public interface TypeListener {
    }

    public interface StateListener {
    }

    public interface EnableCallback {
    }

    public interface BitmapCallback {
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only on requestRender, which onFrameAvailable and setClearColor call, instead of
        // redrawing all the time.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The overlays of the subclasses are drawn in onDraw.
        setWillNotDraw(false);
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
        // Asks for a redraw so the new colour shows without waiting for a camera frame.
        requestRender();
    }

    /**
     * Reported at once when the camera and the recorder are already up, else when they come up.
     */
    public void setOnCreateCallback(CreateCallback callback) {
        createCallback = callback;
        // A non-null recorder means onCameraOpened has already run, so that success is reported to
        // the late caller at once.
        if (frameRecorder != null && callback != null) {
            callback.onCreateResult(true);
        }
    }

    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        // The previous callback is removed first, so the holder never has two of them registered.
        if (surfaceCallback != null) {
            getHolder().removeCallback(surfaceCallback);
        }
        surfaceCallback = callback;
        if (callback != null) {
            getHolder().addCallback(callback);
        }
    }

    public void setFilterWithConfig(String config) {
        // queueEvent runs the change on the GL thread, in order with the other queued events.
        queueEvent(CameraGLViewStringRunnable.create(this, config));
    }

    public void setRecordSize(int width, int height) {
        queueEvent(CameraGLViewSizeRunnable.create(this, width, height));
    }

    public boolean isCameraBackward() {
        return cameraBackward;
    }

    /** Takes effect when the camera opens next (onResume or switchCamera). */
    public void setCameraBackward(boolean backward) {
        cameraBackward = backward;
    }

    public void switchCamera() {
        // The direction flips at once on this thread; the reopen is queued to the GL thread.
        cameraBackward = !cameraBackward;
        queueEvent(CameraGLViewSimpleRunnable.create(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queued after super.onResume has restarted the GL thread.
        queueEvent(CameraGLViewSimpleRunnable.create(this));
    }

    @Override
    public void onPause() {
        queueEvent(CameraGLViewRunnable.create(this));
        super.onPause();
    }

    public synchronized void release(ReleaseCallback callback) {
        // Stored for releaseCamera to report once, and then cleared.
        releaseCallback = callback;
        queueEvent(CameraGLViewRunnable.create(this));
    }

    public void stopPreview() {
        CameraHolder.getInstance().stopPreview(CameraGLViewCallback.instance());
    }

    public void hideAutoFocusView() {
        clearView();
    }

    protected void clearView() {
        requestRender();
    }

    /** Overridden by the overlay view; runs on the main thread once the camera is open. */
    public void initZoomAndExposure() {
    }

    /** Focuses the camera; the focus result comes back through CameraGLViewFocusCallback. */
    protected void handleTouchDown(MotionEvent event) {
        CameraHolder.getInstance().autoFocus(CameraGLViewFocusCallback.create(this, event.getX(), event.getY()));
    }

    public boolean isZoomSupported() {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        return parameters != null && parameters.isZoomSupported();
    }

    public void setZoom(int zoom) {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters != null && parameters.isZoomSupported()) {
            // Clamped to the camera's range: for example, 50 with a maximum of 30 sets 30, and -5
            // sets 0.
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            CameraHolder.getInstance().setParameters(parameters);
        }
    }

    public void setExposureCompensation(int value) {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters != null) {
            // Clamped to the camera's own minimum and maximum exposure compensation.
            parameters.setExposureCompensation(Math.max(parameters.getMinExposureCompensation(),
                    Math.min(value, parameters.getMaxExposureCompensation())));
            CameraHolder.getInstance().setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The field is read once into a local, because releaseCamera may set it to null from
        // another thread between the check and the call.
        FrameRecorder recorder = frameRecorder;
        if (recorder != null) {
            // The sizes passed are those of the chosen preview size, not the record size.
            recorder.recordVideoFrame(data, previewWidth, previewHeight);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The camera writes into this texture; onFrameAvailable then asks for a redraw.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        // The vertex shader turns the quad's -1..1 corners into 0..1 texture coordinates and then
        // applies the SurfaceTexture's transform. The fragment shader samples the external camera
        // texture.
        program = buildProgram(
                "attribute vec2 pos; uniform mat4 tm; varying vec2 uv;"
                        + "void main(){ gl_Position = vec4(pos, 0.0, 1.0); uv = (tm * vec4((pos + 1.0) / 2.0, 0.0, 1.0)).xy; }",
                "#extension GL_OES_EGL_image_external : require\nprecision mediump float; varying vec2 uv;"
                        + "uniform samplerExternalOES tex; void main(){ gl_FragColor = texture2D(tex, uv); }");
        // If the camera opened before the surface existed, the preview is bound to the new texture
        // here.
        if (CameraHolder.getInstance().isOpened()) {
            CameraHolder.getInstance().startPreview(surfaceTexture, this);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Clears first, so the bars around a fitted preview show clearColor. Nothing more is drawn
        // until a preview size is known.
        if (surfaceTexture == null || previewWidth == 0) {
            return;
        }
        // Latches the newest camera frame into the texture; this has to run on the GL thread that
        // owns the texture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // Fit: the whole view is filled; otherwise the preview keeps its aspect inside the view.
        int w = viewWidth;
        int h = viewHeight;
        if (!fitFullView) {
            // The preview's width is laid along the view's height. Example: a 1080x2160 view with
            // a 1280x720 preview gives scale = min(1080/720, 2160/1280) = min(1.5, 1.6875) = 1.5,
            // so w = 1080 and h = 1920.
            float scale = Math.min(viewWidth / (float) previewHeight, viewHeight / (float) previewWidth);
            w = (int) (previewHeight * scale);
            h = (int) (previewWidth * scale);
        }
        // Centres the image: in the example above the viewport starts at (0, (2160 - 1920) / 2) =
        // (0, 120).
        GLES20.glViewport((viewWidth - w) / 2, (viewHeight - h) / 2, w, h);
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        // The draw reads the quad from position 0.
        quad.position(0);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "tm"), 1, false, texMatrix, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    private static int buildProgram(String vertex, String fragment) {
        int p = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {vertex, fragment};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(p, shader);
        }
        GLES20.glLinkProgram(p);
        return p;
    }

    // 以下为 GL 线程与相机回调上执行的代码，由 CameraGLView* 辅助类调用

    /** Opens the camera facing the chosen way. */
    static void openCamera(CameraGLSurfaceView v) {
        // A failed open is reported as false at once. A successful one goes on through the
        // callback passed to open.
        if (!CameraHolder.getInstance().open(v.cameraBackward, CameraGLViewVoidCallback.create(v))) {
            if (v.createCallback != null) {
                v.createCallback.onCreateResult(false);
            }
        }
    }

    /** The camera is open: preview at the size nearest the record size, recorder up, report. */
    static void onCameraOpened(CameraGLSurfaceView v) {
        applyRecordSize(v, v.recordWidth, v.recordHeight);
        // The preview size is set before the preview starts, so frames arrive at the size stored
        // in previewWidth and previewHeight.
        CameraHolder.getInstance().startPreview(v.surfaceTexture, v);
        // An existing recorder is kept.
        if (v.frameRecorder == null) {
            v.frameRecorder = new FrameRecorder();
        }
        if (v.createCallback != null) {
            v.createCallback.onCreateResult(true);
        }
        // Posted, so initZoomAndExposure runs on the main thread, not the thread that opened the
        // camera.
        v.post(v::initZoomAndExposure);
    }

    /** Record size; the preview takes the supported size that suits it best. */
    static void applyRecordSize(CameraGLSurfaceView v, int width, int height) {
        v.recordWidth = width;
        v.recordHeight = height;
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null) {
            return;
        }
        Camera.Size best = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // Compares pixel areas only, so orientation does not matter: for a 720x1280 record
            // size (921600 pixels), a 1280x720 preview (921600) beats 1920x1080. With strict < the
            // first of two equally close sizes is kept.
            if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            // The chosen size is written to the camera and then remembered for drawing and for the
            // recorder.
            CameraHolder.getInstance().setParameters(parameters);
            v.previewWidth = best.width;
            v.previewHeight = best.height;
        }
    }

    static void onFocusResult(CameraGLSurfaceView v, float x, float y, boolean success, Camera camera) {
        LogUtils.i(TAG, "focus at " + x + "," + y + (success ? " done" : " failed"));
    }

    static void applyFilterConfig(CameraGLSurfaceView v, String config) {
        v.filterConfig = config;
    }

    static void applyFilterIntensity(CameraGLSurfaceView v, float intensity) {
        v.filterIntensity = intensity;
    }

    static void applyMaskBitmap(CameraGLSurfaceView v, Bitmap bitmap, BitmapCallback callback, boolean recycleOld) {
        // Only a different old bitmap is recycled, so setting the same bitmap again does not
        // recycle the one in use.
        if (recycleOld && v.maskBitmap != null && v.maskBitmap != bitmap) {
            v.maskBitmap.recycle();
        }
        v.maskBitmap = bitmap;
        v.maskCallback = callback;
    }

    static void applyTypeListener(CameraGLSurfaceView v, TypeListener listener) {
        v.typeListener = listener;
    }

    static void applyStateListener(CameraGLSurfaceView v, StateListener listener) {
        v.stateListener = listener;
    }

    /** Ends any recording unsaved, closes the camera and reports the release. */
    static void releaseCamera(CameraGLSurfaceView v) {
        if (v.frameRecorder != null) {
            // The recorder is stopped and dropped before the camera is released, so it gets no
            // more frames.
            v.frameRecorder.endRecording(false);
            v.frameRecorder = null;
        }
        // Any earlier surface callback is left untouched; only the camera is closed.
        CameraHolder.getInstance().release();
        if (v.releaseCallback != null) {
            v.releaseCallback.onReleased();
            // Cleared, so each release call is reported once.
            v.releaseCallback = null;
        }
    }

    static void onPreviewStopped() {
        LogUtils.i(TAG, "camera preview stopped");
    }

    static void applyEnabled(CameraGLSurfaceView v, boolean enabled, EnableCallback callback) {
        v.enabled = enabled;
        v.enableCallback = callback;
    }
}
