package com.solvifen.alaya.video.lib.view;

import com.solvifen.alaya.video.lib.camera.CameraHolder;

/**
 * Holds no view, so the one shared instance serves every caller; onDone just calls
 * onPreviewStopped.
 */
final class CameraGLViewCallback implements CameraHolder.Callback {

    private static final CameraGLViewCallback INSTANCE = new CameraGLViewCallback();

    private CameraGLViewCallback() {
    }

    public static CameraHolder.Callback instance() {
        return INSTANCE;
    }

    @Override
    public void onDone() {
        CameraGLSurfaceView.onPreviewStopped();
    }
}
