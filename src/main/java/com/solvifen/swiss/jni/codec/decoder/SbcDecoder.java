/*
 * Decodes SBC packets through CodecSbc, which open creates and initializes with SbcInit(0).
 * configure does no setup and always returns 0.
 */
package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecSbc;

public class SbcDecoder implements CodecDecoder {

    private CodecSbc codecSbc;
    private byte[] outBuffer;


    @Override
    public int configure(int sampleFrequence, int channel, int frameLen,
                         int bitrate, int complexity) {

        return 0;
    }

    @Override
    public byte[] decode(byte[] data) {
        if(codecSbc == null || data == null || outBuffer == null) {
            return null;
        }

        int len = codecSbc.SbcDecode(data, data.length, outBuffer);
        // The copy trims the 12288-byte scratch buffer to len bytes; zero or negative lengths give
        // null.
        if (len > 0) {
            byte[] result = new byte[len];
            System.arraycopy(outBuffer, 0, result, 0, result.length);
            return result;
        }
        return null;
    }

    @Override
    public void open() {
        codecSbc = new CodecSbc();
        codecSbc.SbcInit(0);
        outBuffer = new byte[12288];
    }


    @Override
    public void close() {
        if (codecSbc != null) {
            codecSbc.SbcExit();
            // Clearing the codec makes later decode calls return null and repeated close calls
            // skip SbcExit.
            codecSbc = null;
        }
    }
}
