package com.solvifen.swiss.api.audio;

import com.solvifen.swiss.jni.noisesuppression.NoiseSuppression;
import com.solvifen.swiss.sdk.core.config.DeviceConstants;

/**
 * Noise-suppression state of the decoded microphone audio. The state is the suppression level
 * (settings.Intensity: 0 off to 3 high) that parameter key 15 also sends to the headset; the
 * suppressor is built on activate(), once a headset is connected, and process() passes audio
 * through untouched until then or while the level is 0.
 */
public class AudioState {

    private static final AudioState instance = new AudioState();

    private NoiseSuppression suppression;
    private int state;

    private AudioState() {
    }

    public static AudioState getInstance() {
        return instance;
    }

    public synchronized void setState(int state) {
        this.state = state;
        if (suppression != null && state > 0) {
            suppression.setParameter(10f * state);
        }
    }

    public synchronized void activate() {
        if (suppression == null) {
            suppression = new NoiseSuppression();
            suppression.initialize(DeviceConstants.sampleRate, DeviceConstants.channelCount);
            setState(state);
        }
    }

    public synchronized byte[] process(byte[] data) {
        if (suppression == null || state <= 0 || data == null || data.length == 0) {
            return data;
        }
        return suppression.process(data, data.length);
    }
}
