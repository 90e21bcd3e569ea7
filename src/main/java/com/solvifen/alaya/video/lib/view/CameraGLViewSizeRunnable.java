/*
 * Runnable that captures a view, a width and a height when created, and passes those same values
 * to applyRecordSize when run.
 */
package com.solvifen.alaya.video.lib.view;

final class CameraGLViewSizeRunnable implements Runnable {
    private final CameraGLSurfaceView glView;
    private final int width;
    private final int height;

    private CameraGLViewSizeRunnable(CameraGLSurfaceView glView, int width, int height) {
        this.glView = glView;
        this.width = width;
        this.height = height;
    }

    public static Runnable create(CameraGLSurfaceView glView, int width, int height) {
        return new CameraGLViewSizeRunnable(glView, width, height);
    }

    /**
     * The size is fixed at creation, so a different size needs a new instance.
     */
    public void run() {
        CameraGLSurfaceView.applyRecordSize(this.glView, this.width, this.height);
    }
}
