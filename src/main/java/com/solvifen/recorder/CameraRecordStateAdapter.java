/*
 * Handles the camera's recording-start result for RecordVideoManager: on success it begins the
 * accompaniment and reports onFinishResult(true); on failure it reports onStopped with the
 * manager's current recordSuccess flag.
 */
package com.solvifen.recorder;

import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;

final class CameraRecordStateAdapter implements CameraRecordGLSurfaceView.StartCallback {
    private final RecordVideoManager owner;

    private CameraRecordStateAdapter(RecordVideoManager owner) {
        this.owner = owner;
    }

    public static CameraRecordGLSurfaceView.StartCallback wrap(RecordVideoManager manager) {
        return new CameraRecordStateAdapter(manager);
    }

    @Override
    public void onStarted(boolean success) {
        if (success) {
            owner.startAccompaniment();

            if (owner.callback != null) {
                owner.callback.onFinishResult(success);
            }
        } else if (owner.callback != null) {
            owner.callback.onStopped(owner.recordSuccess);
        }
    }
}
