/*
 * Holds the single open android.hardware.Camera for the whole process through getInstance. Every
 * method locks the same holder, so opening, preview, focus, parameter changes and release cannot
 * interleave between threads. open always releases any camera already open before opening another.
 * Calls made while no camera is open do nothing or return null; the exception is stopPreview,
 * which still runs its callback.
 */
package com.solvifen.alaya.video.lib.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.solvifen.alaya.core.LogUtils;

import java.io.IOException;

/**
 * 持有唯一的 android.hardware.Camera；参数都从这里读写。
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static CameraHolder instance;

    private Camera camera;
    /**
     * -1 whenever no camera is open; release resets it.
     */
    private int cameraId = -1;

    public interface Callback {
        void onDone();
    }

    /**
     * Created lazily on first use; the static lock makes sure only one instance is made.
     */
    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    /**
     * Opens the first camera facing the given way (the default camera when none does); an open
     * camera is closed first. The callback runs once the camera is open.
     */
    public synchronized boolean open(boolean backward, Callback callback) {
        // Closes any open camera, so a second open, such as a front/back switch, does not leave
        // the first camera locked.
        release();
        int facing = backward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Stays the default camera id unless the loop finds a camera with the wanted facing; the
        // first match wins.
        int id = CameraUtils.getDefaultCameraId();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < CameraUtils.getCameraCount(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            cameraId = id;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "open camera failed: " + e.getMessage());
            camera = null;
            return false;
        }
        // Runs on the calling thread while the holder's lock is still held, and only after a
        // successful open.
        if (callback != null) {
            callback.onDone();
        }
        return true;
    }

    public synchronized boolean isOpened() {
        return camera != null;
    }

    public synchronized int getCameraId() {
        return cameraId;
    }

    public synchronized Camera.Parameters getParameters() {
        // Camera.getParameters gives a fresh copy, so changes take effect only once passed back
        // through setParameters.
        return camera == null ? null : camera.getParameters();
    }

    public synchronized void setParameters(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            camera.setParameters(parameters);
        }
    }

    /**
     * Starts the preview into the texture (null where nothing shows it) with frames handed to the
     * callback.
     */
    public synchronized void startPreview(SurfaceTexture texture, Camera.PreviewCallback previewCallback) {
        if (camera == null) {
            return;
        }
        // A failure to attach the texture is only logged; the callback is still set and the
        // preview started.
        try {
            if (texture != null) {
                camera.setPreviewTexture(texture);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "preview texture: " + e.getMessage());
        }
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    public synchronized void stopPreview(Callback callback) {
        if (camera != null) {
            // The frame callback is removed before stopping, so onPreviewFrame gets no more
            // frames.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            // Cancels a focus request still running before starting the new one.
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        }
    }

    public synchronized void release() {
        if (camera != null) {
            // Same order as stopPreview, followed by release so the camera is free for other
            // users.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraId = -1;
        }
    }
}
