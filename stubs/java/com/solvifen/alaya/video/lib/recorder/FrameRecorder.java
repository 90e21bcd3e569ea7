// Stand-in for the native video frame recorder held by CameraGLSurfaceView.frameRecorder: it takes
// NV21 camera frames and 16-bit PCM and writes the .mp4 through Debian's ffmpeg (H.264 + AAC).
package com.solvifen.alaya.video.lib.recorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameRecorder {
    private String path;
    private int fps, bitRate, sampleRate, channels;
    private File videoRaw, audioRaw;
    private OutputStream videoOut, audioOut;
    private int width, height;
    private long startMs = -1;
    private long framesWritten;
    private long audioBytes;
    private double timestamp;

    /** Opens the raw streams; times are in milliseconds from the first video frame. */
    public synchronized boolean startRecording(int fps, int bitRate, int sampleRate, int channels, String path) {
        if (path == null || path.isEmpty() || fps <= 0) {
            return false;
        }
        try {
            this.path = path;
            this.fps = fps;
            this.bitRate = bitRate;
            this.sampleRate = sampleRate;
            this.channels = channels;
            videoRaw = File.createTempFile("frames", ".nv21");
            audioRaw = File.createTempFile("audio", ".pcm");
            videoOut = new BufferedOutputStream(new FileOutputStream(videoRaw));
            audioOut = new BufferedOutputStream(new FileOutputStream(audioRaw));
            startMs = -1;
            framesWritten = 0;
            audioBytes = 0;
            timestamp = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One NV21 frame; it is repeated or dropped so the stream keeps a constant frame rate. */
    public synchronized void recordVideoFrame(byte[] nv21, int w, int h) {
        if (videoOut == null || nv21 == null || nv21.length < w * h * 3 / 2) {
            return;
        }
        if (framesWritten == 0) {
            width = w;
            height = h;
        } else if (w != width || h != height) {
            return;
        }
        long now = System.currentTimeMillis();
        if (startMs < 0) {
            startMs = now;
        }
        long target = (now - startMs) * fps / 1000 + 1;
        try {
            while (framesWritten < target) {
                videoOut.write(nv21, 0, w * h * 3 / 2);
                framesWritten++;
            }
        } catch (IOException e) {
            return;
        }
        timestamp = framesWritten * 1000.0 / fps;
    }

    public synchronized double getTimestamp() {
        return timestamp;
    }

    public synchronized double getAudioStreamTime() {
        return sampleRate == 0 ? 0 : audioBytes * 1000.0 / (sampleRate * channels * 2);
    }

    /**
     * Takes len bytes of samples from the buffer's start. Like native code reading the buffer's
     * memory, the bytes are taken in the machine's order whatever order the buffer view has.
     */
    public synchronized void recordAudioFrame(ShortBuffer samples, int len) {
        if (audioOut == null || samples == null) {
            return;
        }
        int count = Math.min(len / 2, samples.limit());
        boolean swap = samples.order() != ByteOrder.nativeOrder();
        byte[] out = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = samples.get(i);
            if (swap) {
                s = Short.reverseBytes(s);
            }
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        try {
            audioOut.write(out);
            audioBytes += out.length;
        } catch (IOException e) {
            // the frame is lost
        }
    }

    /** Closes the streams and, when asked to save and frames came in, muxes them into the .mp4. */
    public synchronized void endRecording(boolean shouldSave) {
        if (videoOut == null) {
            return;
        }
        try {
            videoOut.close();
            audioOut.close();
            if (shouldSave && framesWritten > 0) {
                List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error",
                        "-f", "rawvideo", "-pix_fmt", "nv21", "-s", width + "x" + height, "-r", String.valueOf(fps),
                        "-i", videoRaw.getPath()));
                if (audioBytes > 0) {
                    cmd.addAll(Arrays.asList("-f", "s16le", "-ar", String.valueOf(sampleRate),
                            "-ac", String.valueOf(channels), "-i", audioRaw.getPath(), "-c:a", "aac"));
                }
                cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                        "-b:v", String.valueOf(bitRate), path));
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                p.waitFor();
            }
        } catch (IOException | InterruptedException e) {
            // the recording is lost
        } finally {
            videoRaw.delete();
            audioRaw.delete();
            videoOut = null;
            audioOut = null;
        }
    }
}
