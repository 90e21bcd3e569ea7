/*
 * Decoder lifecycle: open, then configure, then decode packets, then close.
 */
package com.solvifen.swiss.jni.codec.decoder;

public interface CodecDecoder {

    int configure(int sampleFrequence, int channel, int frameLen,
                  int bitrate, int complexity);

    byte[] decode(byte[] data);

    void open();

    void close();

}
