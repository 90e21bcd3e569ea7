package com.solvifen.swiss.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class NativeCoreImplTest {

    static byte[] resource(String name) throws Exception {
        try (InputStream in = NativeCoreImplTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /**
     * This is the RMS of 16-bit little-endian samples. A trailing odd byte is skipped, and an
     * empty array gives NaN.
     */
    static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The high byte is shifted without a mask, so its sign carries into the short.
            int v = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (double) v * v;
        }
        return Math.sqrt(sum / (pcm.length / 2));
    }

    /** Six SBC frames (44.1 kHz stereo, 128 samples each) of a tone peaking near 2900. */
    @Test
    public void sbcPacketDecodesToPcmOfTheTone() throws Exception {
        NativeCoreImpl core = new NativeCoreImpl();
        // The rate and channels given are Opus's; SBC output follows each frame's own header.
        assertTrue(core.initCodec(CodecType.SBC, 48000, 2, 0, 512, 1));
        // Configuring the same codec again builds nothing; a new codec is built.
        assertFalse(core.initCodec(CodecType.SBC, 48000, 2, 0, 512, 1));

        byte[] pcm = core.decode(resource("tone-1khz-44100-stereo.sbc"));
        // 6 frames × 128 samples × 2 channels × 2 bytes = 3072 bytes.
        assertEquals(6 * 128 * 2 * 2, pcm.length);
        // A sine peaking near 2900 has an RMS near 2900 / √2 ≈ 2050.
        assertEquals(2000, rms(pcm), 200);
        // Same format asked for: the PCM passes through unchanged.
        assertSame(pcm, core.transform(pcm, 44100, 2));

        core.close();
        assertTrue(core.initCodec(CodecType.SBC, 44100, 2, 0, 512, 1));
        assertTrue(core.initCodec(CodecType.OPUS, 48000, 2, 0, 512, 1));
        core.reset();
    }

    /** Six 20 ms Opus packets (48 kHz stereo, each after its 2-byte length), then brought to 44.1 kHz and to mono. */
    @Test
    public void opusPacketsDecodeAndTransformToTheAskedFormat() throws Exception {
        NativeCoreImpl core = new NativeCoreImpl();
        assertTrue(core.initCodec(CodecType.OPUS, 48000, 2, 0, 512, 1));

        ByteBuffer packets = ByteBuffer.wrap(resource("tone-1khz-48000-stereo.opus-packets"));
        byte[] pcm = null;
        while (packets.hasRemaining()) {
            // Each length is read as a big-endian signed short, so a packet must stay under 32768
            // bytes.
            byte[] packet = new byte[packets.getShort()];
            packets.get(packet);
            pcm = core.decode(packet);
            // 20 ms at 48 kHz is 960 samples; × 2 channels × 2 bytes = 3840 bytes per packet.
            assertEquals(960 * 2 * 2, pcm.length);
        }
        assertEquals(2000, rms(pcm), 300);

        byte[] mono = core.transform(pcm, 48000, 1);
        // Mono keeps 960 samples at 2 bytes each.
        assertEquals(960 * 2, mono.length);
        assertEquals(rms(pcm), rms(mono), 100);
        byte[] resampled = core.transform(pcm, 44100, 2);
        // 20 ms at 44.1 kHz is 882 samples per channel, so 3528 bytes, give or take two stereo
        // samples (8 bytes).
        assertEquals(882 * 2 * 2, resampled.length, 2 * 2 * 2);
        core.reset();
    }
}
