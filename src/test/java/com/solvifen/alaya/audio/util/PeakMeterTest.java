package com.solvifen.alaya.audio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PeakMeterTest {

    /**
     * 100 stereo frames of 4 bytes. Signs alternate, so the peak has to be measured by magnitude.
     */
    private static byte[] frame(int left, int right) {
        byte[] pcm = new byte[400];
        for (int i = 0; i < 100; i++) {
            int sign = i % 2 == 0 ? 1 : -1;
            pcm[i * 4] = (byte) (sign * left);
            pcm[i * 4 + 1] = (byte) ((sign * left) >> 8);
            pcm[i * 4 + 2] = (byte) (sign * right);
            pcm[i * 4 + 3] = (byte) ((sign * right) >> 8);
        }
        return pcm;
    }

    @Test
    public void peaksInDbRiseAtOnceFallSmoothlyAndScaleToBars() {
        // Bars run from 0 to 50, as the full-scale check below shows.
        PeakMeter meter = new PeakMeter(50);
        // -32768 is full scale; silence clamps to the -60 dB floor
        meter.processPcm(frame(-32768, 0));
        assertEquals(1.0, meter.getPeakSmoothLeft(), 1e-9);
        assertEquals(0.0, meter.getPeakSmoothRight(), 1e-9);
        meter.updateBars();
        assertEquals(50, meter.getLeftBar());
        assertEquals(0, meter.getRightBar());

        // half scale is -6.02 dB: 0.9 of the bar; a fall blends 80 % new with 20 % old
        meter.processPcm(frame(16384, 16384));
        // 20 log10(0.5) = -6.02 dB; on the 60 dB scale that is (60 - 6.02) / 60, about 0.8997.
        double half = (20 * Math.log10(0.5) + 60) / 60;
        // The left channel falls from 1.0, giving 0.8 x 0.8997 + 0.2, about 0.9198. The right rose
        // from 0, so it takes the new value at once.
        assertEquals(0.8 * half + 0.2, meter.getPeakSmoothLeft(), 1e-9);
        assertEquals(half, meter.getPeakSmoothRight(), 1e-9);
        meter.updateBars();
        assertEquals((int) ((0.8 * half + 0.2) * 50), meter.getLeftBar());
        assertEquals((int) (half * 50), meter.getRightBar());
        // the hold stays at the loudest bar just after it
        assertEquals(50, meter.getLeftPeakHold(), 1);

        // only whole frames within len count
        meter.stop();
        // A len of 3 is less than one 4-byte frame, so nothing is measured and the stopped meter
        // stays at 0.
        meter.processPcm(frame(16384, 16384), 3);
        assertEquals(0.0, meter.getPeakSmoothLeft(), 1e-9);
    }
}
