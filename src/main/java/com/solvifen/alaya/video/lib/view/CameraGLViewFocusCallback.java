package com.solvifen.alaya.video.lib.view;

import android.hardware.Camera;

/**
 * Autofocus callback that keeps the focus point it was created for and hands it, with the success
 * flag and camera, to onFocusResult.
 */
final class CameraGLViewFocusCallback implements Camera.AutoFocusCallback {
    private final CameraGLSurfaceView glView;
    private final float focusX;
    private final float focusY;

    private CameraGLViewFocusCallback(CameraGLSurfaceView glView, float focusX, float focusY) {
        this.glView = glView;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public static Camera.AutoFocusCallback create(CameraGLSurfaceView glView, float focusX, float focusY) {
        return new CameraGLViewFocusCallback(glView, focusX, focusY);
    }

    public void onAutoFocus(boolean success, Camera camera) {
        CameraGLSurfaceView.onFocusResult(this.glView, this.focusX, this.focusY, success, camera);
    }
}
