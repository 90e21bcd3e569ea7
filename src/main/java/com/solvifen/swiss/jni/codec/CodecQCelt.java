package com.solvifen.swiss.jni.codec;

/**
 * JNI binding of the QCELT codec.
 */
public class CodecQCelt {

    static {
        System.loadLibrary("jni-qcelt");
    }

    /**
     * Must run before decode; pair it with closeDecode once decoding ends.
     */
    public native int initDecode();

    /**
     * Decodes data[0, len) into out as 16-bit PCM; returns the byte count.
     */
    public native int decode(byte[] data, int len, byte[] out);

    public native int closeDecode();
}
