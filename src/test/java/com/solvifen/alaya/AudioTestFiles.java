package com.solvifen.alaya;

import android.os.Environment;

import com.solvifen.alaya.fileutil.FileUtils;
import com.solvifen.alaya.media.writer.AudioFileWriter;
import com.torbelio.record.RecordApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Set-up the host gives the audio tests: the app initialised, external storage mounted, and AAC
 * files made through the app's own writer from tones.
 */
public final class AudioTestFiles {
    /**
     * 1024 samples per frame x 2 channels x 2 bytes = 4096; writeAac advances the tone by 1024
     * samples per frame to match.
     */
    public static final int FRAME_BYTES = 4096; // one AAC frame of 16-bit stereo PCM

    /**
     * Every test here calls this first, before it writes or reads any file.
     */
    public static void mountStorage() {
        RecordApp.init(RuntimeEnvironment.getApplication(), "key", "secret");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.createAppDirectories(RuntimeEnvironment.getApplication());
    }

    /** Stereo 16-bit PCM of a 1 kHz tone at 44100 Hz, starting at sample index start. */
    public static byte[] tone(long start, int bytes, int amplitude) {
        byte[] pcm = new byte[bytes];
        // Each sample takes 4 bytes (two 16-bit channels), so when bytes is not a multiple of 4
        // the last 1 to 3 bytes stay zero.
        for (int i = 0; i < bytes / 4; i++) {
            // The phase comes from the absolute sample index, so a call whose start follows on
            // from the last call continues the wave without a jump.
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 1000 * (start + i) / 44100.0));
            for (int c = 0; c < 2; c++) {
                // Little-endian, low byte first, with the same value in both channels.
                pcm[i * 4 + c * 2] = (byte) s;
                pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    /** The microphone hears the tone at the given amplitude, delivered about as fast as a device would. */
    public static void feedMicrophone(final int amplitude) {
        // A one-element array, so the anonymous source can move the position forward between
        // reads.
        final long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                System.arraycopy(tone(sample[0], size, amplitude), 0, data, offset, size);
                // One sample is 4 bytes, so the next read picks up where this one stopped.
                sample[0] += size / 4;
                try {
                    // Without the pause, audio would arrive as fast as the recorder loop can read
                    // it.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that a thread being stopped still sees it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Writes frames AAC frames of tone, frame k at amplitude amplitudes[k * amplitudes.length / frames]. */
    public static String writeAac(int frames, int... amplitudes) throws Exception {
        AudioFileWriter writer = new AudioFileWriter();
        writer.init(RuntimeEnvironment.getApplication(), 2, 44100, "STEREO");
        for (int k = 0; k < frames; k++) {
            // With 100 frames and 10 amplitudes, frame 57 uses amplitudes[5].
            writer.write(tone((long) k * 1024, FRAME_BYTES, amplitudes[k * amplitudes.length / frames]));
        }
        writer.stop();
        return writer.getFilePath();
    }

    /** Tells Robolectric's MediaPlayer the length of a file, as a device's media framework would. */
    public static void registerDuration(String path, int ms) {
        // Keyed by path; a player opened on this path reports ms as its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private AudioTestFiles() {
    }
}
