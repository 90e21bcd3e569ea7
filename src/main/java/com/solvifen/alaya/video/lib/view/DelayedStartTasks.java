package com.solvifen.alaya.video.lib.view;

/**
 * Same fields as StartTasks, but the text comes before the listener in both the factory and the
 * startFrameRecorder call.
 */
final class DelayedStartTasks implements Runnable {
    private final CameraRecordGLSurfaceView view;
    private final String text;
    private final CameraRecordGLSurfaceView.StartCallback listener;

    private DelayedStartTasks(CameraRecordGLSurfaceView view, String text, CameraRecordGLSurfaceView.StartCallback listener) {
        this.view = view;
        this.text = text;
        this.listener = listener;
    }

    public static Runnable create(CameraRecordGLSurfaceView view, String text, CameraRecordGLSurfaceView.StartCallback listener) {
        return new DelayedStartTasks(view, text, listener);
    }

    public void run() {
        CameraRecordGLSurfaceView.startFrameRecorder(this.view, this.text, this.listener);
    }
}
