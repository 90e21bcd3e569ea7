package com.solvifen.alaya.video.lib.view;

/**
 * Runnable bound to one view; each run calls openCamera with that same view.
 */
final class CameraGLViewSimpleRunnable implements Runnable {

    private final CameraGLSurfaceView glView;

    private CameraGLViewSimpleRunnable(CameraGLSurfaceView glView) {
        this.glView = glView;
    }

    public static Runnable create(CameraGLSurfaceView glView) {
        return new CameraGLViewSimpleRunnable(glView);
    }

    public void run() {
        CameraGLSurfaceView.openCamera(this.glView);
    }
}
