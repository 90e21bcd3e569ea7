package com.solvifen.alaya.video.lib.view;

import com.solvifen.alaya.video.lib.camera.CameraHolder;

/**
 * CameraHolder callback bound to one view; when the holder reports done, onCameraOpened runs for
 * that view.
 */
final class CameraGLViewVoidCallback implements CameraHolder.Callback {
    private final CameraGLSurfaceView glView;

    private CameraGLViewVoidCallback(CameraGLSurfaceView glView) {
        this.glView = glView;
    }

    public static CameraHolder.Callback create(CameraGLSurfaceView glView) {
        return new CameraGLViewVoidCallback(glView);
    }

    @Override
    public void onDone() {
        CameraGLSurfaceView.onCameraOpened(this.glView);
    }
}
