/*
 * Checks the two ADTS AAC readers and the WAV writer and reader against files written into mounted
 * test storage. The first test encodes seeded noise, walks the ADTS headers by hand to count
 * frames and find the longest, and registers a duration derived from that count. It then requires
 * both AudioSource implementations to decode every frame, return -1 at the end, resync after a
 * seek into the middle of a frame and ignore trailing bytes. The second test covers mono 22050 Hz
 * files registered with a duration of 0, and the third checks the 44-byte WAV header fields, the
 * PCM round trip and the refusal of a non-PCM format code.
 */
package com.solvifen.alaya.audioreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.codec.AacCodec;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.fileutil.WavWriter;
import com.solvifen.alaya.media.writer.AudioFileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioFileFormatTest {

    @Test
    public void adtsFramesOfAnySizeAreFoundAndDecoded() throws Exception {
        // Storage is mounted before anything touches StoragePaths.AUDIO_DIR, where every file in
        // this test is written.
        AudioTestFiles.mountStorage();
        // noise at a high bit rate gives frames longer than 1024 bytes
        AacCodec codec = new AacCodec();
        assertEquals(1, codec.initEncoder(512000, 2, 44100, 2));
        File big = new File(StoragePaths.AUDIO_DIR, "big.aac");
        // The fixed seed gives the same noise, and so the same frame lengths, on every run.
        Random random = new Random(7);
        try (FileOutputStream out = new FileOutputStream(big)) {
            for (int k = 0; k < 20; k++) {
                byte[] pcm = new byte[AudioTestFiles.FRAME_BYTES];
                random.nextBytes(pcm);
                byte[] aac = codec.encode(pcm);
                // A null result is skipped, so the file holds only the frames encode returned; the
                // frame count is taken from the file below, not assumed to be 20.
                if (aac != null) {
                    out.write(aac);
                }
            }
        }
        codec.releaseEncoder();
        byte[] bytes = Files.readAllBytes(big.toPath());
        int frames = 0;
        int longest = 0;
        // Each ADTS frame starts with the sync bytes 0xFFF1 and carries its own length, header
        // included, in 13 bits spread over bytes 3 to 5, so adding len to at lands on the next
        // header. Example: low bits 0 in byte 3, byte 4 = 0x90 and top bits 2 in byte 5 give (144
        // << 3) | 2 = 1154. The loop ends exactly at the file end, and frames counts the headers
        // passed.
        for (int at = 0; at < bytes.length; frames++) {
            assertEquals(0xfff1, ((bytes[at] & 0xff) << 8) | (bytes[at + 1] & 0xff));
            int len = ((bytes[at + 3] & 3) << 11) | ((bytes[at + 4] & 0xff) << 3) | ((bytes[at + 5] & 0xff) >> 5);
            longest = Math.max(longest, len);
            at += len;
        }
        // At least one frame must exceed 1024 bytes, or the noise did not produce the case this
        // test is about.
        assertTrue(longest > 1024);
        // The duration counts 1024 samples per AAC frame at 44100 Hz, multiplied before the
        // integer division: 20 frames give 20480000 / 44100 = 464 ms.
        AudioTestFiles.registerDuration(big.getPath(), frames * 1024 * 1000 / 44100);

        byte[] pcm = new byte[AudioTestFiles.FRAME_BYTES];
        for (AudioSource source : new AudioSource[] {new AacRandomAccessReader(), new AacStreamReader()}) {
            assertTrue(source.openFile(big.getPath()));
            assertEquals(44100, source.getSampleRate());
            assertEquals(2, source.getChannelCount());
            // Each call must fill exactly one frame's worth of PCM, for every frame the header
            // walk counted.
            for (int k = 0; k < frames; k++) {
                assertEquals("frame " + k, AudioTestFiles.FRAME_BYTES, source.read(pcm));
            }
            assertFalse("the decoded noise is in the caller's buffer", Arrays.equals(new byte[pcm.length], pcm));
            assertEquals("end of file", -1, source.read(pcm));
            source.close();
        }

        AacRandomAccessReader reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(big.getPath()));
        int decoded = 0;
        // readNextFrame returns null at the end, so each reader must yield as many frames as there
        // are headers.
        while (reader.readNextFrame() != null) {
            decoded++;
        }
        assertEquals(frames, decoded);
        reader.close();
        AacStreamReader stream = new AacStreamReader();
        assertTrue(stream.openFile(big.getPath()));
        decoded = 0;
        while (stream.readNextFrame() != null) {
            decoded++;
        }
        assertEquals(frames, decoded);
        stream.close();

        // from a byte offset inside a frame the reader hunts for the next header
        String small = AudioTestFiles.writeAac(40, 9000);
        // 39 frames of 1024 samples at 44100 Hz register as 905 ms, so the seek below goes to 452
        // ms, about halfway through the frames.
        AudioTestFiles.registerDuration(small, 39 * 1024 * 1000 / 44100);
        reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(small));
        reader.seek(reader.getDuration() / 2);
        int rest = 0;
        while (reader.readNextFrame() != null) {
            rest++;
        }
        // The tolerance of 2 frames lets the reader land on a header just before or after the byte
        // offset it computed.
        assertEquals(19.5, rest, 2);
        reader.close();
        // bytes after the last frame end the stream, and a seek after the end still lands on its time
        try (FileOutputStream out = new FileOutputStream(small, true)) {
            // Three zero bytes are too short to hold an ADTS header, so the readers must stop at
            // them.
            out.write(new byte[3]);
        }
        stream = new AacStreamReader();
        assertTrue(stream.openFile(small));
        // -1 skips the seek, so this reads the whole file, and the trailing bytes must add no
        // frame.
        assertEquals(39, framesAfterSeek(stream, -1));
        assertEquals(19.5, framesAfterSeek(stream, stream.getDuration() / 2), 2);
        stream.close();

        // A WAV file holds no 0xFFF1 sync word, so the AAC reader must refuse to open it.
        assertFalse("no ADTS sync word", new AacRandomAccessReader().openFile(writeWav(1000).getPath()));
    }

    /** Frames the stream reader gives after a seek to ms (none if negative); a hang fails the test. */
    private static int framesAfterSeek(AacStreamReader stream, long ms) throws Exception {
        // The reads run in a FutureTask on a daemon thread. If the reader loops forever, task.get
        // throws TimeoutException after 30 seconds, and the stuck thread does not keep the JVM
        // alive.
        FutureTask<Integer> task = new FutureTask<>(() -> {
            if (ms >= 0) {
                stream.seek(ms);
            }
            int frames = 0;
            while (stream.readNextFrame() != null) {
                frames++;
            }
            return frames;
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void monoAdtsAt22050HzWithNoKnownDuration() throws Exception {
        AudioTestFiles.mountStorage();
        AudioFileWriter writer = new AudioFileWriter();
        writer.init(RuntimeEnvironment.getApplication(), 1, 22050, "MONO");
        for (int k = 0; k < 10; k++) {
            writer.write(AudioTestFiles.tone(k * 512L, 2048, 9000));
        }
        writer.stop();
        String path = writer.getFilePath();
        AudioTestFiles.registerDuration(path, 0); // the media framework could not tell the length
        byte[] pcm = new byte[AudioTestFiles.FRAME_BYTES];
        for (AudioSource source : new AudioSource[] {new AacRandomAccessReader(), new AacStreamReader()}) {
            assertTrue(source.openFile(path));
            assertEquals(source.getFormatName(), 22050, source.getSampleRate());
            assertEquals(1, source.getChannelCount());
            // With no registered duration the seek to 1000 ms still has to work, and a read then
            // returns one 1024-sample frame: 1024 samples × 2 bytes × 1 channel = 2048 bytes.
            source.seek(1000);
            assertEquals("one frame of 16-bit mono", 2048, source.read(pcm));
            source.close();
        }
        AacRandomAccessReader reader = new AacRandomAccessReader();
        assertTrue(reader.openFile(path));
        int frames = 0;
        while (reader.readNextFrame() != null) {
            frames++;
        }
        assertEquals(9, frames);
        reader.close();
    }

    private static File writeWav(int ms) throws Exception {
        File wav = new File(StoragePaths.AUDIO_DIR, "take.wav");
        WavWriter writer = new WavWriter(wav, 2, 44100);
        // 176400 bytes is one second of 44100 Hz stereo 16-bit PCM (44100 × 2 × 2), so ms scales
        // it; the int product stays in range up to about 12 seconds.
        byte[] pcm = AudioTestFiles.tone(0, 176400 * ms / 1000, 10000);
        // The data goes in as two halves with a pause between them. The read-back below still
        // compares against one continuous tone, so the pause must not add or drop bytes.
        writer.writeData(java.util.Arrays.copyOfRange(pcm, 0, pcm.length / 2));
        writer.pause();
        writer.writeData(java.util.Arrays.copyOfRange(pcm, pcm.length / 2, pcm.length));
        writer.stop();
        return wav;
    }

    @Test
    public void wavHeaderWrittenAndRead() throws Exception {
        AudioTestFiles.mountStorage();
        File wav = writeWav(1000);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 176400, bytes.length);
        // The RIFF size at offset 4 is the file length minus 8, that is the data plus 36; the data
        // chunk size at offset 40 is the data alone.
        assertEquals(176400 + 36, java.nio.ByteBuffer.wrap(bytes, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(176400, java.nio.ByteBuffer.wrap(bytes, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());

        WavFileReader reader = new WavFileReader();
        assertTrue(reader.openFile(wav.getPath()));
        assertEquals(44100, reader.getSampleRate());
        assertEquals(2, reader.getChannelCount());
        // 176400 data bytes at 176400 bytes per second give 1000 ms.
        assertEquals(1000, reader.getDuration());
        byte[] pcm = new byte[176400];
        assertEquals(176400, reader.read(pcm));
        assertArrayEquals(AudioTestFiles.tone(0, 176400, 10000), pcm);
        assertEquals(-1, reader.read(pcm));
        reader.close();

        // Only the format field at offset 20 changes, so the refusal below comes from that field
        // alone.
        bytes[20] = 3; // IEEE float, not PCM
        File fl = new File(StoragePaths.AUDIO_DIR, "float.wav");
        Files.write(fl.toPath(), bytes);
        assertFalse(new WavFileReader().openFile(fl.getPath()));
    }
}
