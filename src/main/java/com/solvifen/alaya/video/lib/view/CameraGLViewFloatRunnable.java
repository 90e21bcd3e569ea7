package com.solvifen.alaya.video.lib.view;

/**
 * Runnable binding a view and one float, captured at creation and passed to applyFilterIntensity
 * when run.
 */
final class CameraGLViewFloatRunnable implements Runnable {

    private final CameraGLSurfaceView glView;
    private final float value;

    private CameraGLViewFloatRunnable(CameraGLSurfaceView glView, float value) {
        this.glView = glView;
        this.value = value;
    }

    public static Runnable create(CameraGLSurfaceView glView, float value) {
        return new CameraGLViewFloatRunnable(glView, value);
    }

    public void run() {
        CameraGLSurfaceView.applyFilterIntensity(this.glView, this.value);
    }
}
