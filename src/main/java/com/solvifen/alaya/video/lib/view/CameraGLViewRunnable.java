package com.solvifen.alaya.video.lib.view;

/**
 * Runnable holding one CameraGLSurfaceView; running it calls releaseCamera with that view.
 */
final class CameraGLViewRunnable implements Runnable {

    private final CameraGLSurfaceView glView;

    private CameraGLViewRunnable(CameraGLSurfaceView glView) {
        this.glView = glView;
    }

    public static Runnable create(CameraGLSurfaceView glView) {
        return new CameraGLViewRunnable(glView);
    }

    public void run() {
        CameraGLSurfaceView.releaseCamera(this.glView);
    }
}
