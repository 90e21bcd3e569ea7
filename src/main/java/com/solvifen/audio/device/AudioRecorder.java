/*
 * Records stereo 16-bit PCM from the microphone at the shared sample rate. The AudioRecord lives
 * in a static field, so all instances share one recorder, and creating an instance replaces and
 * releases the earlier one. start retries once after rebuilding the recorder when it gets
 * IllegalStateException. release stops and frees the recorder and clears the shared field.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Description: Android手机带的麦克风。
 */
public class AudioRecorder implements AudioSource {

    /**
     * 4096 bytes is 1024 stereo 16-bit frames, about 23 ms at 44100 Hz.
     */
    private static final int BUFFER_SIZE = 1024 * 4;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static AudioRecord recorder = null;
    private byte[] data = new byte[BUFFER_SIZE];

    public AudioRecorder() {
        init();
    }

    private void init() {
        try {
            // If the AudioRecord constructor throws, the field keeps the prior recorder and
            // nothing is released.
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, audioFormat);
            AudioRecord previous = recorder;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channelConfig,
                    audioFormat, minBufferSize * 4);
            // The shared field held the only reference to the recorder it replaced.
            if (previous != null) {
                previous.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if (recorder != null) {
            try {
                recorder.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The retry is not guarded, so a second failure propagates to the caller.
                init();
                recorder.startRecording();
            }
        }
    }

    @Override
    public byte[] readBuffer() {
        if (recorder == null) {
            return null;
        }
        if (data == null) {
            data = new byte[BUFFER_SIZE];
        }
        int curPos = 0;
        // Only returns once the whole buffer is filled, or null on a read error (a stopped or
        // failed recorder). The same array is reused on every call, so callers must consume it
        // before reading again.
        while (curPos < BUFFER_SIZE) {
            int bytesRead = recorder.read(data, curPos, BUFFER_SIZE - curPos);
            if (bytesRead > 0) {
                curPos += bytesRead;
            } else if (bytesRead < 0) {
                return null;
            }
        }
        return data;
    }

    @Override
    public void stop() {
        if (recorder != null) {
            try {
                // stop keeps the recorder for a later start, while release frees it.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public void release() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                // Clearing the static field affects every instance: readBuffer then returns null
                // and start does nothing until init runs again.
                recorder = null;
            }
        }
    }
}
