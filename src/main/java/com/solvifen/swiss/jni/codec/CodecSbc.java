package com.solvifen.swiss.jni.codec;

/**
 * JNI binding of the SBC codec; the native side keeps its decoder state in {@link #handle}.
 */
public class CodecSbc {

    static {
        System.loadLibrary("jni-sbc");
    }

    /**
     * Only the native methods read or write this; no Java code here touches it.
     */
    private long handle;

    /**
     * Must run before SbcDecode; SbcExit ends the session.
     */
    public native int SbcInit(int flags);

    /**
     * Decodes every whole SBC frame of data[0, len) into out as 16-bit PCM; returns the byte count.
     */
    public native int SbcDecode(byte[] data, int len, byte[] out);

    public native void SbcExit();
}
