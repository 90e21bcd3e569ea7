/*
 * Singleton front for the current audio source that forwards start, read and stop to it. The
 * source is either the phone microphone recorder or the remote-device recorder. running reflects
 * only the start and stop calls made here, not the state of the underlying source.
 */
package com.solvifen.audio.device;

/**
 * Description: 音频捕获者
 */
public class AudioCapture {
    protected boolean running = false;

    private AudioSource source;

    private static class InstanceHolder {
        private static final AudioCapture INSTANCE = new AudioCapture();
    }

    private AudioCapture() {
        source = new AudioRecorder();
    }

    public static AudioCapture getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An empty string or "MicDevice" selects the phone microphone. Any other value, including
     * null, selects the remote device. A local recorder it leaves is released.
     */
    public void setDevice(String device) {
        releaseSource();
        if ("".equals(device) || "MicDevice".equals(device)) {
            this.source = new AudioRecorder();
        } else {
            this.source = new RemoteRecorder();
        }
    }

    public void start() {
        // Recreates a microphone source if releaseSource or a setDevice switch left none.
        if (source == null) {
            source = new AudioRecorder();
        }
        running = true;
        source.start();
    }

    public byte[] readBuffer() {
        return source == null ? null : source.readBuffer();
    }

    public void stop() {
        if (source != null) {
            // running is cleared only when a source exists.
            running = false;
            source.stop();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isLocal() {
        return source != null && source.isLocal();
    }

    public void releaseSource() {
        if (source != null && source instanceof AudioRecorder) {
            source.release();
            source = null;
        }
    }
}
