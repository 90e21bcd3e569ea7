package com.solvifen.swiss.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric: JitterProvider logs through util.Logger, whose SDKHelper reads Android's Environment. */
@RunWith(RobolectricTestRunner.class)
public class JitterProviderTest {

    /** Frames are held back until six packets are in, then come out whole and in order. */
    @Test
    public void framesAreHeldUntilSixPacketsAreIn() {
        JitterProvider jitter = JitterProvider.getInstance();
        // Before setEnabled(true), createBuffer makes no buffer, so the packet is dropped.
        jitter.createBuffer(CodecType.SBC);
        jitter.putPacket(new byte[3072]);
        assertNull(jitter.getFrame()); // not enabled: no buffer was made

        jitter.setEnabled(true);
        jitter.createBuffer(CodecType.SBC);
        // One frame is 17.415 ms.
        assertEquals(17_415_000L, JitterProvider.FRAME_DURATION_NS);
        for (int i = 1; i <= 6; i++) {
            // getFrame stays null before each of the six puts, so five packets or fewer release
            // nothing.
            assertNull(jitter.getFrame());
            byte[] packet = new byte[3072];
            packet[0] = (byte) i;
            jitter.putPacket(packet);
        }
        for (int i = 1; i <= 6; i++) {
            byte[] frame = jitter.getFrame();
            assertEquals(3072, frame.length);
            assertEquals(i, frame[0]);
        }
        assertNull(jitter.getFrame()); // drained

        jitter.release();
        // release leaves the provider disabled.
        assertFalse(jitter.isEnabled());
    }
}
