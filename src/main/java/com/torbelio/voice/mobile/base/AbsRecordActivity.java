package com.torbelio.voice.mobile.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.recorder.RecordCallback;
import com.solvifen.recorder.RecordController;
import com.solvifen.service.SWRecordService;

import java.io.File;

/**
 * Record screen base: starts and stops the recorder the screen creates, counts the time while it
 * runs, and hands the engines' results to the screen on the main thread.
 */
public abstract class AbsRecordActivity extends BaseActivity implements RecordCallback {

    private static final String TAG = "AbsRecordActivity";
    private static final int MSG_RECORD_TIME = 6001;
    /**
     * Ticks twice a second, so the shown time lags the recorder by at most half a second.
     */
    private static final long TIME_STEP_MS = 500;
    /**
     * Recorded time after which a recording counts as long; onLongRecordReached runs once then.
     */
    public static final long LONG_RECORD_MS = 10 * 1000;

    protected RecordController recorder;
    protected String recordFilePath = "";
    protected boolean destroyed = false;
    /**
     * Camera on (video) or off (audio only); the screen flips it and rebuilds the recorder.
     */
    protected boolean autoOpenCamera = false;
    protected TextView timeView;
    protected Animation blinkAnimation;
    private boolean longRecordTold;

    /**
     * Bound to the main looper, so ticks and posted results run where views can be touched.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AbsRecordActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades from opaque to clear in 500 ms and back again without end: a one-second blink.
        blinkAnimation = new AlphaAnimation(1f, 0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void initData() {
        super.initData();
        recorder = createRecorder();
        // deviceName is the value the base last stored from onDeviceModify.
        prepareDevice(deviceName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A recording the headset's button started in the service is taken over here.
        if (SWRecordService.recordTask != null && !isRecording()) {
            toggleRecord(true);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (isRecording()) {
            recorder.stop();
        }
        // Drops pending ticks and posted stop results, so none of them run on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDeviceModify(String name) {
        super.onDeviceModify(name);
        // The base has stored the new name by now, so the recorder is prepared for it.
        prepareDevice(deviceName);
    }

    /**
     * The headset's record button on this screen starts or stops the recording.
     */
    @Override
    public void jumpToRecordActivity() {
        runOnUiThread(() -> toggleRecord(true));
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Stops a running recording, else starts one; with byDevice a recording the service runs is
     * taken over rather than a new one started.
     *
     * @return whether the recorder accepted the start or stop
     */
    public boolean toggleRecord(boolean byDevice) {
        if (recorder == null) {
            recorder = createRecorder();
        }
        if (isRecording()) {
            recorder.stop();
            return true;
        }
        // Taking over needs both a device press and a recording the service still holds.
        boolean started = byDevice && SWRecordService.recordTask != null
                ? recorder.takeOverRecord()
                : recorder.startRecord(AudioParamHelper.getResolutionIndex());
        if (started) {
            recordFilePath = recorder.getFilePath();
            // Reset so that each recording gets its own long-record notice.
            longRecordTold = false;
            if (timeView != null) {
                // A recording that was taken over already has time on it, so the real time shows
                // at once instead of zero.
                timeView.setText(DateTimeUtils.formatRecordingTime(recorder.getRecordedTime()));
            }
            onRecordStarted();
        }
        return started;
    }

    public void handleMessage(Message msg) {
        // Ticks stop re-posting once the recorder stops, so the loop ends on its own.
        if (msg.what == MSG_RECORD_TIME && isRecording()) {
            long time = recorder.getRecordedTime();
            if (timeView != null) {
                timeView.setText(DateTimeUtils.formatRecordingTime(time));
            }
            // The flag makes this fire only once per recording, at the first tick at or past 10 s.
            if (!longRecordTold && time >= LONG_RECORD_MS) {
                longRecordTold = true;
                onLongRecordReached();
            }
            handler.sendEmptyMessageDelayed(MSG_RECORD_TIME, TIME_STEP_MS);
        }
    }

    /**
     * The camera view is ready (video only).
     */
    @Override
    public void onStartResult(boolean success) {
        LogUtils.i(TAG, "camera ready: " + success);
    }

    /**
     * The countdown is over and the recording runs: the time starts counting.
     */
    @Override
    public void onFinishResult(boolean success) {
        // Removed first so a repeated result cannot start a second tick loop.
        handler.removeMessages(MSG_RECORD_TIME);
        handler.sendEmptyMessage(MSG_RECORD_TIME);
    }

    /**
     * The engine stopped; false is a stop asked for, true one it came to itself. Whatever file it
     * left is saved.
     */
    @Override
    public void onStopped(boolean success) {
        // Posted because the engine may report from another thread, and the screen is only changed
        // on the main thread.
        handler.post(() -> {
            handler.removeMessages(MSG_RECORD_TIME);
            onRecordStopped();
            // Only a file that exists on disk is handed on. A recording that never wrote one is
            // skipped.
            if (new File(recordFilePath).exists()) {
                onRecordSaved(recordFilePath);
            }
        });
    }

    protected abstract RecordController createRecorder();

    protected abstract void onRecordStarted();

    protected abstract void onRecordStopped();

    protected abstract void onRecordSaved(String path);

    protected abstract void prepareDevice(String deviceName);

    public abstract void onLongRecordReached();
}
