package com.solvifen.alaya.video.lib.view;

/**
 * Runnable bound to a CameraRecordGLSurfaceView; each run calls runAudioLoop with that view.
 */
final class AudioRunnables implements Runnable {

    private final CameraRecordGLSurfaceView view;

    private AudioRunnables(CameraRecordGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraRecordGLSurfaceView view) {
        return new AudioRunnables(view);
    }

    public void run() {
        CameraRecordGLSurfaceView.runAudioLoop(this.view);
    }
}
