/*
 * Holds the state of one latency measurement and the steps around it. begin() closes monitoring,
 * zeroes reverb and monitor volume, opens music mix with the DEVOCAL_OPEN preset and requests
 * exclusive transient audio focus. startMeasure() resets the per-attempt fields and starts an
 * unpaced stream that feeds a CalibrationListener, and finish() restores the settings, gives up
 * focus and dismisses the wait dialog. CalibrationListener and DeviceSession read and write the
 * fields directly.
 */
package com.solvifen.swiss.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

public class LatencyTester {
    DeviceController device;
    WavePlayer player;
    /**
     * Clamped per-attempt latencies in ms from the first phase.
     */
    ArrayList<Long> latencySamples = new ArrayList<>(8);
    /**
     * Later samples with the brand offset applied; they are averaged when none lands near
     * latencyMs.
     */
    ArrayList<Long> adjustedSamples = new ArrayList<>(8);
    /**
     * latencyMs stays -1 until four samples are averaged. peakSampleIndex counts 4-byte frames
     * from the first scanned chunk.
     */
    long latencyMs = -1, startDelay, peakSampleIndex;
    private long totalSamples;
    /**
     * skipCount counts chunks dropped before the tone. In state 0 the next chunk starts the tone;
     * in state 1 chunks are scanned for the peak.
     */
    short skipCount, state = 0;
    private short peakValue;
    /**
     * Attempts since the last finished measurement: startMeasure raises it and completion resets
     * it.
     */
    int retryCount = 0;
    /**
     * Stays -1 until begin() runs, so calling startMeasure() without begin() reports -1.
     */
    private int focusResult = -1;
    private final FocusListener focusListener = new FocusListener(this);
    com.solvifen.swiss.api.listener.ActivityBinding callback;
    Context context;
    com.solvifen.swiss.sdk.dialog.WaitDialog waitDialog;

    public LatencyTester(Context context, String deviceName, DeviceController device,
                         com.solvifen.swiss.api.listener.ActivityBinding callback) {
        this.device = device;
        this.callback = callback;
        this.context = context;
        if (!TextUtils.isEmpty(deviceName))
            waitDialog = new com.solvifen.swiss.sdk.dialog.WaitDialog(context, deviceName);
    }

    /**
     * Reads the first little-endian 16-bit sample of each 4-byte frame and keeps the largest
     * positive one, the earliest on ties. A value of 200 at i = 3 with totalSamples 1000 sets
     * peakSampleIndex to 1003. A trailing partial frame is skipped.
     */
    final void findPeak(byte[] data) {
        if (data != null) {
            int count = data.length / 4;
            for (int i = 0; i < count; i++) {
                short signed = (short) ((data[i * 4] & 0xff) | ((data[i * 4 + 1] & 0xff) << 8));
                if (signed > peakValue) {
                    peakValue = signed;
                    peakSampleIndex = totalSamples + i;
                }
            }
            totalSamples = totalSamples + count;
        }
    }

    public void startMeasure() {
        if (device != null) {
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (callback != null) callback.onLatencyMeasured(-1);
                finish();
            } else {
                if (waitDialog != null) waitDialog.show();
                // Resets per-attempt state only; latencySamples, adjustedSamples and retryCount
                // carry over between attempts.
                state = 0;
                peakValue = 0;
                totalSamples = 0;
                peakSampleIndex = 0;
                skipCount = 0;
                startDelay = 0;
                device.startStream(new CalibrationListener(this), false, false);
                ++retryCount;
            }
        }
    }

    public void begin() {
        if (device != null) {
            device.setMonitorSwitch(com.solvifen.swiss.settings.SwitchState.CLOSE);
            device.setReverbLevel(0);
            device.setMusicMix(com.solvifen.swiss.settings.SwitchState.OPEN);
            device.setScenePreset(com.solvifen.swiss.settings.ScenePreset.DEVOCAL_OPEN);
            device.setMonitorVolume(0);
            AudioManager audio =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            focusResult = audio.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        }
    }

    public void finish() {
        if (device != null) {
            device.setMonitorSwitch(com.solvifen.swiss.settings.SwitchState.OPEN);
            device.setMusicMix(com.solvifen.swiss.settings.SwitchState.OPEN);
            device.setScenePreset(com.solvifen.swiss.settings.ScenePreset.REVERT);
            device.setMonitorVolume(90);
            // Gives back the focus begin() requested.
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .abandonAudioFocus(focusListener);
            // The no-argument Handler uses the calling thread's Looper, so finish() needs a thread
            // that has one. The dialog is dismissed in a later message.
            new Handler().post(new RevertTask(this));
        }
    }
}
