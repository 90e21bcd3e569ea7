package com.solvifen.alaya.audio.coder;

import com.solvifen.alaya.audio.coder.param.AacCoderParam;

/**
 * Description: Fdk编码解码器
 */
public class FdkAacCoder {
    /**
     * opens aac encoder
     *
     */
    public native int initAACEncoder(int channelCount, int sampleRate, int bitRate, int audioProfile, AacCoderParam aacCoderParam);

    /**
     * encodes pcm data to aac data
     *
     * @param bufferData: byte[] bufferData, pcm data
     * @param size:       int size, pcm data size
     * @param aacData:    byte [] aacData, output buf
     * @param aacSize:    int aacSize, size of the aac data after encoding
     *
     */
    public native int encoder(byte[] bufferData, int size, byte[] aacData, int aacSize);

    /**
     * closes aac encoder
     *
     */
    public native void encoderExit();

    /**
     * opens aac decoder
     *
     */
    public native int initAACDecoder();

    /**
     * decodes aac data to pcm data
     *
     * @param bufferData: byte[] bufferData, aac data
     * @param size:       int size, aac data size
     * @param pcmData:    byte [] pcmData, output buf
     * @param bufferSize: int bufferSize
     *
     */
    public native int decoder(byte[] bufferData, int size, byte[] pcmData, int bufferSize);

    /**
     * close aac decoder
     *
     */
    public native void decoderExit();

    static {
        // Loaded when the class is first initialized. If the library is missing,
        // System.loadLibrary throws UnsatisfiedLinkError and none of the native methods here can
        // be called.
        System.loadLibrary("jni-fdkaaccoder");
    }

}
