package com.solvifen.swiss.jni.codec;

/**
 * JNI binding of the Opus codec; the native side keeps its decoder state in {@link #handle}.
 */
public class CodecOpus {

    static {
        System.loadLibrary("jni-opus");
    }

    /**
     * Only the native methods read or write this; no Java code here touches it.
     */
    private long handle;

    /**
     * Must run before decode; pair it with closeDecode once decoding ends.
     */
    public native int initDecode(int sampleRate, int channel, int complexity);

    /**
     * Decodes one Opus packet data[0, len) into out as 16-bit PCM; returns the byte count.
     */
    public native int decode(byte[] data, int len, byte[] out);

    public native int closeDecode();
}
