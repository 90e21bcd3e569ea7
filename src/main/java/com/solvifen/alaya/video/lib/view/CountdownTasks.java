/*
 * Runnable bound to one CameraRecordGLSurfaceView; each run only calls invalidate on that view.
 */
package com.solvifen.alaya.video.lib.view;

final class CountdownTasks implements Runnable {

    private final CameraRecordGLSurfaceView view;

    private CountdownTasks(CameraRecordGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraRecordGLSurfaceView view) {
        return new CountdownTasks(view);
    }

    public void run() {
        this.view.invalidate();
    }
}
