package com.solvifen.swiss.jni.codec;

/**
 * JNI binding of the QCELT codec; the native side keeps its decoder state in {@link #handle}.
 */
public class CodecQCelt {

    static {
        System.loadLibrary("jni-qcelt");
    }

    private long handle;

    public native int initDecode();

    /**
     * Decodes data[0, len) into out as 16-bit PCM; returns the byte count.
     */
    public native int decode(byte[] data, int len, byte[] out);

    public native int closeDecode();
}
