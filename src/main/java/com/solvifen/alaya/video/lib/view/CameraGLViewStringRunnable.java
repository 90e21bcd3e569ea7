package com.solvifen.alaya.video.lib.view;

/**
 * Runnable binding a view and a string; the same string reference is passed to applyFilterConfig on
 * run.
 */
final class CameraGLViewStringRunnable implements Runnable {

    private final CameraGLSurfaceView glView;
    private final String text;

    private CameraGLViewStringRunnable(CameraGLSurfaceView glView, String text) {
        this.glView = glView;
        this.text = text;
    }

    public static Runnable create(CameraGLSurfaceView glView, String text) {
        return new CameraGLViewStringRunnable(glView, text);
    }

    public void run() {
        CameraGLSurfaceView.applyFilterConfig(this.glView, this.text);
    }
}
