/*
 * Decodes Opus packets through CodecOpus. open must come before configure and decode, which
 * otherwise return -1 and null; each decode copies its output out of one reused 12288-byte buffer.
 */
package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecOpus;

public class OpusDecoder implements CodecDecoder {

    private CodecOpus codec;
    private byte[] outBuffer;


    @Override
    public int configure(int sampleFrequence, int channel, int frameLen,
                         int bitrate, int complexity) {
        int ret = -1;
        if(codec != null) {
            // Only sample rate, channel and complexity reach the codec; frameLen and bitrate are
            // ignored.
            ret = codec.initDecode(sampleFrequence, channel, complexity);
        }
        return ret;
    }

    @Override
    public byte[] decode(byte[] data) {
        if(codec == null || data == null || outBuffer == null) {
            return null;
        }

        int len = codec.decode(data, data.length, outBuffer);
        // A non-positive length gives null; otherwise the result holds exactly len bytes, so 3840
        // decoded bytes give a 3840-byte array.
        if (len > 0) {
            byte[] result = new byte[len];
            System.arraycopy(outBuffer, 0, result, 0, result.length);
            return result;
        }
        return null;
    }

    @Override
    public void open() {
        codec = new CodecOpus();
        outBuffer = new byte[12288];
    }

    @Override
    public void close() {
        if (codec != null) {
            codec.closeDecode();
        }
    }
}
