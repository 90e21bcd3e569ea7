/*
 * Checks ByteUtil's frame checksum and its big-endian reads over inclusive index ranges, plus
 * version formatting.
 */
package com.solvifen.swiss.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void checksumMakesTheFrameSumToZeroAndCatchesACorruptByte() {
        byte[] frame = {(byte) 0xFF, 0x5A, 0x10, (byte) 0xF0, 0x20, 0};
        // Bytes 0–4 sum to 633, whose low byte is 0x79, so the negated checksum stored in byte 5
        // is 0x87.
        frame[5] = ByteUtil.negatedChecksum(frame, 5);
        assertTrue(ByteUtil.verifyChecksum(frame, 0, 5, frame[5]));
        frame[3] ^= 1;
        assertFalse(ByteUtil.verifyChecksum(frame, 0, 5, frame[5]));
    }

    @Test
    public void readsBigEndianOverAnInclusiveRangeAndFormatsVersions() {
        byte[] bytes = {0x01, 0x02, (byte) 0x83, 0x04};
        assertEquals(0x028304L, ByteUtil.readUnsignedLong(bytes, 1, 3));
        // An end index of 4 lies past the 4-byte array, and the read gives 0.
        assertEquals(0L, ByteUtil.readUnsignedLong(bytes, 1, 4));
        assertEquals("1.2.3", ByteUtil.formatVersion((short) 0x1203));
    }
}
