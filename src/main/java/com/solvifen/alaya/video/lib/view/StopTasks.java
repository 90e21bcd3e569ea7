package com.solvifen.alaya.video.lib.view;

/**
 * Runnable that passes the captured StopCallback with its view to finishRecording; the callback is
 * held until run.
 */
final class StopTasks implements Runnable {
    private final CameraRecordGLSurfaceView view;
    private final CameraRecordGLSurfaceView.StopCallback listener;

    private StopTasks(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.StopCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    public static Runnable create(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.StopCallback listener) {
        return new StopTasks(view, listener);
    }

    public void run() {
        CameraRecordGLSurfaceView.finishRecording(this.view, this.listener);
    }
}
