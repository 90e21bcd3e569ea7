package com.solvifen.alaya.video.lib.view;

/**
 * Runnable that passes the captured TypeListener with its view to applyTypeListener; a null
 * listener is passed through as is.
 */
final class CameraGLViewTypeRunnable implements Runnable {
    private final CameraGLSurfaceView glView;
    private final CameraGLSurfaceView.TypeListener listener;

    private CameraGLViewTypeRunnable(CameraGLSurfaceView glView, CameraGLSurfaceView.TypeListener listener) {
        this.glView = glView;
        this.listener = listener;
    }

    public static Runnable create(CameraGLSurfaceView glView, CameraGLSurfaceView.TypeListener listener) {
        return new CameraGLViewTypeRunnable(glView, listener);
    }

    public void run() {
        CameraGLSurfaceView.applyTypeListener(this.glView, this.listener);
    }
}
