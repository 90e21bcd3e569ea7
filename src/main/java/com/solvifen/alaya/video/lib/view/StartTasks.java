/*
 * Runnable that captures a view, a StartCallback and a string when created, and passes them to
 * startOnGlThread when run.
 */
package com.solvifen.alaya.video.lib.view;

final class StartTasks implements Runnable {
    private final CameraRecordGLSurfaceView view;
    private final CameraRecordGLSurfaceView.StartCallback listener;
    private final String text;

    private StartTasks(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.StartCallback listener, String text) {
        this.view = view;
        this.listener = listener;
        this.text = text;
    }

    /**
     * The listener comes before the text here and in startOnGlThread, which is the reverse of the
     * DelayedStartTasks order.
     */
    public static Runnable create(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.StartCallback listener, String text) {
        return new StartTasks(view, listener, text);
    }

    public void run() {
        CameraRecordGLSurfaceView.startOnGlThread(this.view, this.listener, this.text);
    }
}
