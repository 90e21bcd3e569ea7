package com.solvifen.alaya.video.lib.view;

import android.graphics.Bitmap;

/**
 * Holds the bitmap, its callback and the flag until run; the bitmap is kept by reference, so
 * recycling it before applyMaskBitmap runs hands over a recycled bitmap.
 */
final class CameraGLViewBitmapRunnable implements Runnable {

    private final CameraGLSurfaceView glView;
    private final Bitmap bitmap;
    private final CameraGLSurfaceView.BitmapCallback callback;
    private final boolean flag;

    private CameraGLViewBitmapRunnable(CameraGLSurfaceView glView, Bitmap bitmap, CameraGLSurfaceView.BitmapCallback callback, boolean flag) {
        this.glView = glView;
        this.bitmap = bitmap;
        this.callback = callback;
        this.flag = flag;
    }

    public static Runnable create(CameraGLSurfaceView glView, Bitmap bitmap, CameraGLSurfaceView.BitmapCallback callback, boolean flag) {
        return new CameraGLViewBitmapRunnable(glView, bitmap, callback, flag);
    }

    public void run() {
        CameraGLSurfaceView.applyMaskBitmap(this.glView, this.bitmap, this.callback, this.flag);
    }
}
