/*
 * Wraps a FdkAacCoder for AAC decoding and encoding, keeping Java-side buffers sized for each
 * direction. initDecoder and initEncoder must succeed (return a positive state) before decode or
 * encode do anything; otherwise those methods return null. encode accumulates incoming PCM in a
 * direct buffer, encodes it in fixed-size blocks taken from the encoder parameters, and
 * concatenates the AAC output of the call. The release methods shut down the native side and drop
 * the matching buffers.
 */
package com.solvifen.alaya.codec;

import com.solvifen.alaya.audio.coder.FdkAacCoder;
import com.solvifen.alaya.audio.coder.param.AacCoderParam;
import com.solvifen.alaya.core.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AacCodec {
    private AacCoderParam codecParam;

    private FdkAacCoder coder;

    /**
     * Capacity of the decode output array, passed to the coder as the maximum it may write per
     * call.
     */
    private int bufferSize = 4096;

    private byte[] decodeOutBuffer;

    private byte[] pcmInBuffer;

    private byte[] spareBuffer;

    private byte[] aacOutBuffer;

    /**
     * Carries leftover PCM from one encode call to the next; it is sized at five input blocks.
     */
    private ByteBuffer directInputBuffer;

    public AacCodec() {
        init();
    }

    private void init() {

        if (codecParam == null) {
            codecParam = new AacCoderParam();
        }
        if (coder == null) {
            coder = new FdkAacCoder();
        }

    }

    /**
     * The default is -1 when there is no coder. Buffers are allocated only for a positive state,
     * so a state of 0 still leaves decode returning null.
     */
    public int initDecoder() {
        int state = -1;

        if (coder != null) {
            state = coder.initAACDecoder();
        }

        if (state > 0) {
            this.allocDecodeBuffer();
        }

        return state;
    }

    private void allocDecodeBuffer() {
        if (null == decodeOutBuffer) {
            decodeOutBuffer = new byte[bufferSize];
        }
    }

    public int initEncoder(int bitRate, int channelCount, int sampleRate, int audioProfile) {
        int state = -1;

        if (coder != null && codecParam != null) {
            // The coder takes channel count and sample rate before bit rate, which differs from
            // this method's own parameter order. allocEncodeBuffers then reads its sizes from this
            // same codecParam.
            state = coder.initAACEncoder(channelCount, sampleRate, bitRate, audioProfile, codecParam);
        }

        if (state > 0) {
            this.allocEncodeBuffers();
        }

        return state;
    }

    private void allocEncodeBuffers() {
        int maxIn = this.getMaxInputLen();
        int maxOut = this.getMaxOutputLen();

        // Allocation happens only while a field is null, so buffers keep their first size until
        // releaseEncoder clears them.
        if (null == pcmInBuffer) {
            pcmInBuffer = new byte[maxIn];
        }
        if (null == aacOutBuffer) {
            aacOutBuffer = new byte[maxOut];
        }

        if (null == directInputBuffer) {
            // For example, a 4096-byte input block gives a 20480-byte staging buffer.
            directInputBuffer = ByteBuffer.allocateDirect(5 * maxIn);
        }
    }

    private int getMaxInputLen() {
        if (codecParam != null) {
            return codecParam.maxInputByteLen;
        } else {
            return 0;
        }
    }

    private int getMaxOutputLen() {
        if (codecParam != null) {
            return codecParam.maxOutputByteLen;
        } else {
            return 0;
        }
    }


    /**
     * Returns null if decoding fails or the decoder was never initialised. Otherwise it returns
     * a new array holding just the decoded PCM bytes.
     */
    public byte[] decode(byte[] buffer, int length) throws Exception {
        int value = -1;

        if (coder != null && decodeOutBuffer != null) {
            value = coder.decoder(buffer, length, decodeOutBuffer, decodeOutBuffer.length);
        }

        // A result of 0 yields an empty array rather than null.
        if (value < 0) {
            return null;
        } else {
            return Arrays.copyOf(decodeOutBuffer, value);
        }
    }


    public byte[] encode(byte[] buffer) throws Exception {
        int value;
        byte[] afterTranByte = null;
        if (coder != null && directInputBuffer != null && pcmInBuffer != null && aacOutBuffer != null) {

            // A chunk larger than the remaining space is dropped whole and only logged, while
            // already-buffered PCM is still encoded below.
            if (directInputBuffer.remaining() >= buffer.length)
                directInputBuffer.put(buffer, 0, buffer.length);
            else
                LogUtils.e("CoderAAC", "encoder:byteBuffer");
            ((Buffer) directInputBuffer).flip();
            int totalLen = 0;
            // Encode every complete input block; leftover bytes stay for the next call.
            while (directInputBuffer.remaining() / pcmInBuffer.length > 0) {
                directInputBuffer.get(pcmInBuffer);
                value = coder.encoder(pcmInBuffer, pcmInBuffer.length, aacOutBuffer, aacOutBuffer.length);
                byte[] buff;
                if (value > 0) {
                    buff = new byte[value];
                    System.arraycopy(aacOutBuffer, 0, buff, 0, buff.length);
                    totalLen += value;
                    // Each produced block causes a new array of the running total to be allocated.
                    // For example, blocks of 300 and 280 bytes end as a 580-byte array with the
                    // first block followed by the second.
                    byte[] all = new byte[totalLen];
                    afterTranByte = concatArrays(all, afterTranByte, buff);
                }
            }
            // Moves the unread remainder to the front and returns the buffer to write mode, so the
            // next put appends after it.
            directInputBuffer.compact();
        }

        // This is null when no full block was available or the encoder produced nothing.
        return afterTranByte;
    }

    /**
     * outArray must hold formerArray plus addArray. With formerArray null, addArray is copied to
     * the start.
     */
    private byte[] concatArrays(byte[] outArray, byte[] formerArray, byte[] addArray) {
        if (outArray != null && formerArray != null)
            System.arraycopy(formerArray, 0, outArray, 0, formerArray.length);
        if (outArray != null && formerArray != null && addArray != null)
            System.arraycopy(addArray, 0, outArray, formerArray.length, addArray.length);
        else if (outArray != null && addArray != null)
            System.arraycopy(addArray, 0, outArray, 0, addArray.length);
        return outArray;
    }

    public void releaseDecoder() {
        if (coder != null) {
            coder.decoderExit();
        }
        this.freeDecodeBuffer();
    }

    private void freeDecodeBuffer() {
        if (decodeOutBuffer != null) {
            decodeOutBuffer = null;
        }
    }

    /**
     * codecParam is not recreated afterwards, so a later initEncoder on this instance returns -1.
     */
    public void releaseEncoder() {


        if (codecParam != null) {
            codecParam = null;
        }
        if (coder != null) {
            coder.encoderExit();
        }
        this.freeEncodeBuffers();
    }

    private void freeEncodeBuffers() {
        if (pcmInBuffer != null) {
            pcmInBuffer = null;
        }
        if (aacOutBuffer != null) {
            aacOutBuffer = null;
        }
        if (directInputBuffer != null) {
            directInputBuffer = null;
        }
    }

    /**
     * After this, both init methods return -1 and encode and decode return null, since nothing
     * rebuilds the coder.
     */
    public void clearCoder() {
        if (coder != null) {
            coder = null;
        }
    }
}
