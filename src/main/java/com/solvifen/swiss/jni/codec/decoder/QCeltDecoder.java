/*
 * Decodes QCELT packets through CodecQCelt. open creates the codec and a 12288-byte output buffer
 * that every decode reuses; before open, configure returns -1 and decode returns null.
 */
package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecQCelt;

public class QCeltDecoder implements CodecDecoder{

    private CodecQCelt codecQCelt;
    private byte[] outBuffer;


    @Override
    public int configure(int sampleFrequence, int channel, int frameLen,
                         int bitrate, int complexity) {
        int ret = -1;
        if(codecQCelt != null) {
            // initDecode takes no parameters, so every configure argument is ignored.
            ret = codecQCelt.initDecode();
        }
        return ret;
    }

    @Override
    public byte[] decode(byte[] data) {
        if(codecQCelt == null || data == null || outBuffer == null) {
            return null;
        }

        int len = codecQCelt.decode(data, data.length, outBuffer);
        // A non-positive length gives null; otherwise a fresh copy of the first len bytes is
        // returned, so 2048 decoded bytes give a 2048-byte array.
        if (len > 0) {
            byte[] result = new byte[len];
            System.arraycopy(outBuffer, 0, result, 0, result.length);
            return result;
        }
        return null;
    }

    @Override
    public void open() {
        codecQCelt = new CodecQCelt();
        outBuffer = new byte[12288];
    }


    @Override
    public void close() {
        if (codecQCelt != null) {
            codecQCelt.closeDecode();
        }
    }
}
