package com.solvifen.alaya.video.lib.view;

/**
 * Runnable that passes the captured StateListener with its view to applyStateListener; no null
 * check happens here.
 */
final class CameraGLViewListenerRunnable implements Runnable {

    private final CameraGLSurfaceView glView;
    private final CameraGLSurfaceView.StateListener listener;

    private CameraGLViewListenerRunnable(CameraGLSurfaceView glView, CameraGLSurfaceView.StateListener listener) {
        this.glView = glView;
        this.listener = listener;
    }

    public static Runnable create(CameraGLSurfaceView glView, CameraGLSurfaceView.StateListener listener) {
        return new CameraGLViewListenerRunnable(glView, listener);
    }

    public void run() {
        CameraGLSurfaceView.applyStateListener(this.glView, this.listener);
    }
}
