package headset;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Part of the headset stand-in: Robolectric's AudioTrack as a speaker that plays in Robolectric's
 * time. It takes 16-bit PCM written as shorts too, its head moves as the audio plays from the
 * first write, and a write waits while its buffer is full.
 */
@Implements(AudioTrack.class)
public class SpeakerShadow extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long written;
    private long start = -1;
    private int bufferFrames;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            bytes[2 * i] = (byte) data[offset + i];
            bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
        }
        return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        int frameBytes = 2 * track.getChannelCount();
        if (start < 0) {
            start = SystemClock.uptimeMillis();
            bufferFrames = Math.max(track.getBufferSizeInFrames(), size / frameBytes);
        }
        long waitUntil = System.nanoTime() + 2_000_000_000L;
        // Waits up to 2 s even when not blocking; a real non-blocking AudioTrack write returns at
        // once.
        while (written + size / frameBytes - getPlaybackHeadPosition() > bufferFrames
                && System.nanoTime() < waitUntil) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        written += size / frameBytes;
        return super.native_write_byte(data, offset, size, format, blocking);
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        if (start < 0) {
            return 0;
        }
        return (int) Math.min(written, (SystemClock.uptimeMillis() - start) * track.getSampleRate() / 1000);
    }
}
