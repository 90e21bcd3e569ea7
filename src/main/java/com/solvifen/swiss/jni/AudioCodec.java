/*
 * Declares a codec contract: setup by codec type and frame parameters, byte-array encode, decode
 * and per-frame processing, and lifecycle calls.
 */
package com.solvifen.swiss.jni;

public interface AudioCodec {

    boolean initCodec(CodecType type, int sampleFrequence, int channel, int frameLen,
                      int bitrate, int complexity);
    byte[] encode(byte[] data);
    byte[] decode(byte[] data);
    byte[] transform(byte[] data, int offset, int length);
    byte[] processFrame(byte[] data, int offset, int length, int bitrate);

    void reset();
    void flush();
    void open();
    void close();

}
