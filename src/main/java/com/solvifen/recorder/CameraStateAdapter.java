/*
 * Forwards the camera surface's creation result to the owning RecordVideoManager's callback as
 * onStartResult, and does nothing when no callback is set.
 */
package com.solvifen.recorder;

import com.solvifen.alaya.video.lib.view.CameraGLSurfaceView;

final class CameraStateAdapter implements CameraGLSurfaceView.CreateCallback {
    private final RecordVideoManager owner;

    private CameraStateAdapter(RecordVideoManager owner) {
        this.owner = owner;
    }

    public static CameraGLSurfaceView.CreateCallback wrap(RecordVideoManager manager) {
        return new CameraStateAdapter(manager);
    }

    @Override
    public void onCreateResult(boolean success) {
        if (owner.callback != null) {
            owner.callback.onStartResult(success);
        }
    }
}
