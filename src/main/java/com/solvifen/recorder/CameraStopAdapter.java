/*
 * Runs once the camera has stopped recording: it releases the video file, reports onStopped with
 * the success flag, and then zeroes the elapsed time.
 */
package com.solvifen.recorder;

import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;

final class CameraStopAdapter implements CameraRecordGLSurfaceView.StopCallback {

    private final RecordVideoManager owner;

    private CameraStopAdapter(RecordVideoManager owner) {
        this.owner = owner;
    }

    public static CameraRecordGLSurfaceView.StopCallback wrap(RecordVideoManager manager) {
        return new CameraStopAdapter(manager);
    }

    @Override
    public void onStopped() {
        owner.releaseRecorder();

        if (owner.callback != null) {
            owner.callback.onStopped(owner.recordSuccess);
        }
        owner.recordedTime = 0;
    }
}
