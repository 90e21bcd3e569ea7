/*
 * Byte helpers for frame parsing: big-endian unsigned reads, 8-bit additive checksums, byte
 * reversal and version formatting. The checksums add bytes modulo 256. The negated forms produce
 * the byte that brings such a sum to zero, which is the condition verifyChecksum tests.
 */
package com.solvifen.swiss.sdk.util;

public class ByteUtil {

    /** Checks whether the byte sum over {@code [off, payloadEnd)} plus {@code checksumByte} is zero. */
    public static boolean verifyChecksum(byte[] bytes, int off, int payloadEnd, byte checksumByte) {
        byte sum = 0;
        // Requires bytes.length to exceed payloadEnd. Example: bytes 05 03 with checksum F8 sum to
        // 0x100, which wraps to 0 and passes.
        if (bytes != null && bytes.length > payloadEnd) {
            for (int i = off; i < payloadEnd; i++) {
                sum = (byte) ((sum + bytes[i]) & 0xFF);
            }
            sum = (byte) (sum + checksumByte);
        }
        return sum == (byte) 0;
    }

    /**
     * Builds a new array in reverse order and leaves src unchanged; a null src throws.
     */
    public static byte[] reverseBytes(byte[] src) {
        byte[] dst = new byte[src.length];
        int j = 0;
        for (int i = src.length - 1; i > -1; i--) {
            dst[j++] = src[i];
        }
        return dst;
    }

    /**
     * Uses the top 4 bits, the next 4 bits and the low byte, so 0x1203 gives 1.2.3.
     */
    public static String formatVersion(short encoded) {
        return ((byte) (encoded >> 12)) + "."
                + ((byte) ((encoded >> 8) & 0x0f)) + "."
                + ((byte) (encoded & 0xff));
    }

    /**
     * Adds bytes 0 to payloadEnd-1 and negates the sum, so a sum of 0x08 gives 0xF8. Returns 0 for
     * null or for arrays no longer than payloadEnd.
     */
    public static byte negatedChecksum(byte[] bytes, int payloadEnd) {
        byte sum = 0;
        if (bytes != null && bytes.length > payloadEnd) {
            for (int i = 0; i < payloadEnd; i++) {
                sum = (byte) ((sum + bytes[i]) & 0xFF);
            }
            sum = (byte) ((0 - sum) & 0xFF);
        }
        return sum;
    }

    /**
     * Same as negatedChecksum but starts at start instead of 0.
     */
    public static byte negatedRangeChecksum(byte[] bytes, int start, int end) {
        byte sum = 0;
        if (bytes != null && bytes.length > end) {
            for (int i = start; i < end; i++) {
                sum = (byte) ((sum + bytes[i]) & 0xFF);
            }
            sum = (byte) ((0 - sum) & 0xFF);
        }
        return sum;
    }

    /**
     * Ranges of more than 4 bytes wrap, because the cast keeps only the low 32 bits.
     */
    public static int readUnsignedInt(byte[] bytes, int start, int end) {
        return (int) readUnsignedLong(bytes, start, end);
    }

    public static long readUnsignedLong(byte[] bytes, int start, int end) {
        long value = 0L;
        // Reads start to end inclusive, most significant byte first, so 01 02 gives 258. An end
        // past the array returns 0 instead of throwing, and null bytes throws.
        if (start < bytes.length && end < bytes.length) {
            for (int i = start; i <= end; i++) {
                value = (value << 8) + (bytes[i] & 0xFF);
            }
        }
        return value;
    }
}
