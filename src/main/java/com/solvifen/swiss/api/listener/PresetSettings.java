package com.solvifen.swiss.api.listener;

/**
 * Receives the audio frames pumped from the headset by startStream, then the end of the stream.
 */
public interface PresetSettings {
    void onAudioData(byte[] data, long bytesSent, long timestamp);

    void onStreamEnd();
}
