package com.solvifen.swiss.jni;

import com.solvifen.swiss.jni.codec.decoder.CodecDecoder;
import com.solvifen.swiss.jni.codec.decoder.OpusDecoder;
import com.solvifen.swiss.jni.codec.decoder.QCeltDecoder;
import com.solvifen.swiss.jni.codec.decoder.SbcDecoder;
import com.solvifen.swiss.jni.resample.Resample;

import java.util.Arrays;

/**
 * AudioCodec over the SBC, Opus and QCELT decoders. initCodec builds the decoder for a type and
 * answers true only when it (re)built one, so a caller that configures on every packet sets up
 * its per-codec state once per codec change. Output is 16-bit interleaved PCM. The reading thread
 * decodes while another may release the codec, so each call holds the instance.
 */
public class NativeCoreImpl implements AudioCodec {

    private CodecType type;
    private CodecDecoder decoder;
    private int sampleFrequence, channel, frameLen, bitrate, complexity;
    /** Format of the decoded PCM: as configured, or as the last SBC frame header said. */
    private int decodedRate, decodedChannel;

    private Resample resample;
    private int resampleFrom, resampleTo, resampleChannel;

    @Override
    public synchronized boolean initCodec(CodecType type, int sampleFrequence, int channel, int frameLen,
                             int bitrate, int complexity) {
        if (type == null || (type == this.type && decoder != null)) {
            return false;
        }
        close();
        this.type = type;
        this.sampleFrequence = sampleFrequence;
        this.channel = channel;
        this.frameLen = frameLen;
        this.bitrate = bitrate;
        this.complexity = complexity;
        decodedRate = sampleFrequence;
        decodedChannel = channel;
        open();
        return decoder != null;
    }

    /**
     * No encoder is bound for these codecs: nothing is produced.
     */
    @Override
    public byte[] encode(byte[] data) {
        return null;
    }

    @Override
    public synchronized byte[] decode(byte[] data) {
        if (type == CodecType.SBC && data != null && data.length > 1 && (data[0] & 0xFF) == 0x9C) {
            // SBC frames carry their own format: frequency in bits 7-6, channel mode in bits 3-2.
            decodedRate = new int[]{16000, 32000, 44100, 48000}[(data[1] >> 6) & 3];
            decodedChannel = ((data[1] >> 2) & 3) == 0 ? 1 : 2;
        }
        return decoder != null ? decoder.decode(data) : null;
    }

    /**
     * Converts decoded PCM from the decoder's output format to sampleRate Hz with channelCount
     * channels.
     */
    @Override
    public synchronized byte[] transform(byte[] data, int sampleRate, int channelCount) {
        if (data == null || sampleRate <= 0 || channelCount <= 0
                || decodedRate <= 0 || decodedChannel <= 0) {
            return data;
        }
        byte[] out = data;
        if (channelCount != decodedChannel) {
            int frames = data.length / (2 * decodedChannel);
            out = new byte[frames * 2 * channelCount];
            for (int i = 0; i < frames; i++) {
                for (int c = 0; c < channelCount; c++) {
                    int v;
                    if (channelCount == 1) {
                        v = 0;
                        for (int k = 0; k < decodedChannel; k++) {
                            v += sample(data, i * decodedChannel + k);
                        }
                        v /= decodedChannel;
                    } else {
                        v = sample(data, i * decodedChannel + c % decodedChannel);
                    }
                    out[2 * (i * channelCount + c)] = (byte) v;
                    out[2 * (i * channelCount + c) + 1] = (byte) (v >> 8);
                }
            }
        }
        if (sampleRate != decodedRate) {
            if (resample == null || resampleFrom != decodedRate || resampleTo != sampleRate
                    || resampleChannel != channelCount) {
                if (resample != null) {
                    resample.release();
                }
                resample = new Resample(decodedRate, sampleRate, channelCount);
                resampleFrom = decodedRate;
                resampleTo = sampleRate;
                resampleChannel = channelCount;
            }
            out = resample.process(out, out.length);
        }
        return out;
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xFF) | (pcm[2 * index + 1] << 8));
    }

    /**
     * Decodes one frame taken from data[offset, offset + length).
     */
    @Override
    public byte[] processFrame(byte[] data, int offset, int length, int bitrate) {
        if (data == null || offset < 0 || length <= 0 || offset + length > data.length) {
            return null;
        }
        return decode(Arrays.copyOfRange(data, offset, offset + length));
    }

    /**
     * Closes the decoder and forgets the codec type, so the next initCodec builds afresh.
     */
    @Override
    public synchronized void reset() {
        close();
        type = null;
        if (resample != null) {
            resample.release();
            resample = null;
        }
    }

    /**
     * Drops the decoder's running state by reopening it with the same settings.
     */
    @Override
    public synchronized void flush() {
        if (decoder != null) {
            open();
        }
    }

    /**
     * (Re)opens and configures the decoder for the current codec type.
     */
    @Override
    public synchronized void open() {
        if (type == null) {
            return;
        }
        close();
        if (type == CodecType.SBC) {
            decoder = new SbcDecoder();
        } else if (type == CodecType.OPUS) {
            decoder = new OpusDecoder();
        } else {
            decoder = new QCeltDecoder();
        }
        decoder.open();
        if (decoder.configure(sampleFrequence, channel, frameLen, bitrate, complexity) < 0) {
            close();
        }
    }

    @Override
    public synchronized void close() {
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
    }
}
