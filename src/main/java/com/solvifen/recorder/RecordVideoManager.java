/*
 * Records video through a CameraRecordGLSurfaceView, using small adapter classes to receive the
 * camera's asynchronous results. init stores the view and registers the creation callback.
 * startRecord creates a VideoRecorder for the output file and asks the view to record, and
 * CameraRecordStateAdapter reports when recording begins. stop asks the view to stop, and
 * CameraStopAdapter then calls releaseRecorder and reports the result. Elapsed time comes from the
 * view's timestamp rather than a byte count.
 */
package com.solvifen.recorder;

import android.content.Context;

import com.solvifen.alaya.video.image.VideoRecorder;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;

import java.io.File;

public class RecordVideoManager extends AbstractRecorderManager {
    private final String TAG = "RecordVideoManager";
    private static int previewWidth = 720;
    private static int previewHeight = 1280;

    private VideoRecorder videoRecorder;
    private CameraRecordGLSurfaceView cameraView;


    @Override
    public String getFilePath() {
        if (videoRecorder != null) {
            filePath = videoRecorder.getFilePath();
        }
        return filePath;
    }

    @Override
    public long getRecordedTime() {
        return cameraView == null ? 0 : (long) cameraView.getTimestamp();
    }

    public void init(Context context, RecordCallback recordeCallBacke, CameraRecordGLSurfaceView cameraView) {
        super.init(context, recordeCallBacke);

        this.cameraView = cameraView;

        setupCameraView();
    }

    private void setupCameraView() {
        if (cameraView != null) {
            cameraView.setFitFullView(true);
            cameraView.setZOrderOnTop(false);
            cameraView.setZOrderMediaOverlay(true);

            cameraView.setOnCreateCallback(CameraStateAdapter.wrap(this));
        }
    }

    /**
     * Returns true without waiting; the real outcome arrives through CameraRecordStateAdapter, and
     * with no camera view no recording is requested at all.
     */
    @Override
    public boolean startRecord(int resolution) {
        super.onRecordStarted();

        videoRecorder = new VideoRecorder(context);

        onFileSaved(videoRecorder.getFileName(), 0);

        if (cameraView != null) {
            cameraView.setClearColor(0f, 0f, 0f, 0f);
            cameraView.recordWithResolution(resolution, videoRecorder.getFilePath(), CameraRecordStateAdapter.wrap(this));
        }
        return true;
    }

    @Override
    public boolean takeOverRecord() {
        // Taking over a service recording is not supported for video.
        return false;
    }

    @Override
    public void stop() {
        super.stop();

        // Dereferences cameraView directly, so init must have been given a view.
        cameraView.setClearColor(0f, 0f, 0f, 0f);
        cameraView.stopRecording(CameraStopAdapter.wrap(this));
    }

    final void releaseRecorder() {
        // With no recorder, an empty name and size 0 are still reported.
        String videoname = "";
        long fileSize = 0;
        if (videoRecorder != null) {
            videoRecorder.setDuration(recordedTime);
            videoname = videoRecorder.getFileName();
            String path = videoRecorder.getFilePath();
            fileSize = new File(path).length();
            videoRecorder.release();
            videoRecorder = null;
        }
        onFileSaved(videoname, fileSize);
    }

    @Override
    public void onFileSaved(String fileName, long filesize) {
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }


    @Override
    public void setAccompanimentPath(String accompanimentPath) {
        this.accompanimentPath = accompanimentPath;
    }

}
