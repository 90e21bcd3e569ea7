/*
 * Contract shared by the microphone and remote recorders. It fixes 44100 Hz, 16-bit PCM for
 * implementers.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;

/**
 * Description: 音频数据源
 */
interface AudioSource {
    int SAMPLE_RATE = 44100;
    int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    void start();

    byte[] readBuffer();

    void stop();

    boolean isLocal();

    void release();
}
