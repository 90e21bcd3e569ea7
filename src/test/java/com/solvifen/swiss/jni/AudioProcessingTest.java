package com.solvifen.swiss.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.jni.noisesuppression.NoiseSuppression;
import com.solvifen.swiss.jni.resample.Resample;

import java.util.Random;

import org.junit.Test;

public class AudioProcessingTest {

    static byte[] tone(int rate, int channels, int frames) {
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / rate));
            for (int c = 0; c < channels; c++) {
                pcm[2 * (i * channels + c)] = (byte) v;
                pcm[2 * (i * channels + c) + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    /** 44.1 to 48 kHz: ten 10 ms chunks of 1764 bytes come out as about 1920 bytes each. */
    @Test
    public void resampleChangesTheSampleCountByTheRatio() {
        Resample resample = new Resample(44100, 48000, 2);
        byte[] chunk = tone(44100, 2, 441);
        int total = 0;
        byte[] out = null;
        for (int i = 0; i < 10; i++) {
            out = resample.process(chunk, chunk.length);
            total += out.length;
        }
        resample.release();
        assertEquals(10 * 1920, total, 4 * 64);
        // The last chunk is past the filter's start-up and keeps the tone's level.
        assertEquals(NativeCoreImplTest.rms(chunk), NativeCoreImplTest.rms(out), 600);
    }

    /** The output keeps the input's size; steady noise comes out quieter once it is learnt. */
    @Test
    public void noiseSuppressionKeepsTheFrameSizeAndLowersNoise() {
        NoiseSuppression ns = new NoiseSuppression();
        ns.initialize(16000, 1);
        int block = ns.getBlockSize();
        assertEquals(320 * 2, block);
        Random random = new Random(1);
        byte[] noise = new byte[block * 4 + 10];
        byte[] out = null;
        for (int n = 0; n < 50; n++) {
            for (int i = 0; i + 1 < noise.length; i += 2) {
                short v = (short) (random.nextGaussian() * 1000);
                noise[i] = (byte) v;
                noise[i + 1] = (byte) (v >> 8);
            }
            out = ns.process(noise, noise.length);
            assertEquals(noise.length, out.length);
        }
        ns.release();
        assertTrue(NativeCoreImplTest.rms(out) < NativeCoreImplTest.rms(noise) / 2);
    }
}
