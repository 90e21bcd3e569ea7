/*
 * Base recorder state shared by the audio and video managers: the callback, context, accompaniment
 * player, success flag and elapsed time. init must run first to store the context and callback and
 * to fix the audio mode. Subclasses then call onRecordStarted and start the accompaniment once
 * capture is live. They finish through onRecordStopped, which clears the flag, zeroes the time,
 * stops the accompaniment and reports recordSuccess. stop() only marks the run as failed and
 * clears the flag, leaving the teardown to the subclass path that notices it.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.text.TextUtils;

import com.solvifen.alaya.core.AccompanimentPlayer;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.audio.device.AudioCapture;

public abstract class AbstractRecorderManager implements RecordController {
    /**
     * Static, so every manager instance shares one flag, and the capture loop reads it directly to
     * decide when to end.
     */
    public static boolean isRecording = false;
    protected RecordCallback callback;
    protected Context context;
    protected AccompanimentPlayer accompanimentPlayer;

    private String TAG = "AbsRecorderManager";

    protected boolean recordSuccess = true;
    protected String accompanimentPath = "";

    protected String audioMode = "";
    protected String filePath = "";

    protected long recordedTime = 0;

    @Override
    public long getRecordedTime() {
        return this.recordedTime;
    }

    // PCM byte count to milliseconds at 176400 bytes per second
    public void updateRecordTime(long totalLen) {
        // Example: 352800 bytes gives 2000 ms; the division is done in double, so partial seconds
        // survive until the final cast truncates.
        this.recordedTime = (long) ((totalLen / 176400.0) * 1000.0);
    }

    @Override
    public String getAudioMode() {
        return this.audioMode;
    }

    public void init(Context context, RecordCallback recordeCallBack) {
        this.context = context;
        this.callback = recordeCallBack;

        audioMode = !AudioCapture.getInstance().isLocal() ? "3D" : "STEREO";
    }

    protected void onRecordStarted() {
        LogUtils.e(TAG, "_ui_startRecord");
        recordSuccess = true;
        isRecording = true;
    }

    public void onRecordStopped() {
        LogUtils.e(TAG, "_ui_stopRecord");

        isRecording = false;
        updateRecordTime(0);
        stopAccompaniment();

        if (callback != null) {
            callback.onStopped(recordSuccess);
        }
    }

    protected void startAccompaniment() {
        if (!TextUtils.isEmpty(accompanimentPath)) {
            accompanimentPlayer = new AccompanimentPlayer();
            accompanimentPlayer.play(context, accompanimentPath);
        }
    }

    protected void stopAccompaniment() {
        if (accompanimentPlayer != null) {
            accompanimentPlayer.stop();
        }
    }

    @Override
    public void stop() {
        recordSuccess = false;
        isRecording = false;
        stopAccompaniment();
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
