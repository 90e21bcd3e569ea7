/*
 * Wraps a CameraGLSurfaceView in a Runnable whose run calls its hideAutoFocusView, so the call can
 * go wherever a Runnable is accepted.
 */
package com.solvifen.alaya.video.lib.view;

final class ViewRunnable implements Runnable {
  private final CameraGLSurfaceView view;

  private ViewRunnable(CameraGLSurfaceView view) {
    this.view = view;
  }

  public static Runnable create(CameraGLSurfaceView view) {
    return new ViewRunnable(view);
  }

  @Override
  public void run() {
    view.hideAutoFocusView();
  }
}
