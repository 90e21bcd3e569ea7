package com.solvifen.alaya.video.lib.view;

/**
 * Captures the view, the enabled flag and the EnableCallback when created, so run() later passes
 * exactly those values to applyEnabled.
 */
final class CameraGLViewArgsRunnable implements Runnable {

    private final CameraGLSurfaceView glView;
    private final boolean enabled;
    private final CameraGLSurfaceView.EnableCallback callback;

    private CameraGLViewArgsRunnable(CameraGLSurfaceView glView, boolean enabled, CameraGLSurfaceView.EnableCallback callback) {
        this.glView = glView;
        this.enabled = enabled;
        this.callback = callback;
    }

    public static Runnable create(CameraGLSurfaceView glView, boolean enabled, CameraGLSurfaceView.EnableCallback callback) {
        return new CameraGLViewArgsRunnable(glView, enabled, callback);
    }

    public void run() {
        CameraGLSurfaceView.applyEnabled(this.glView, this.enabled, this.callback);
    }
}
