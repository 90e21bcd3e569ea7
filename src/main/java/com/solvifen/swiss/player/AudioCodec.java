package com.solvifen.swiss.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A started MediaCodec decoder for one audio track. Output buffers go to the listener set through
 * setOptions; the one last handed out is given back by releaseOutput().
 */
class AudioCodec {

    /**
     * How long each dequeue waits for a buffer: 10000 µs, that is 10 ms.
     */
    private static final long TIMEOUT_US = 10000L;

    final MediaCodec mediaCodec;
    CodecCallback listener;
    private int outputIndex = -1;

    private AudioCodec(MediaCodec mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    /**
     * The format's MIME type picks the decoder. It is configured with no surface, no crypto and
     * flags 0, and is started before it is returned.
     */
    static AudioCodec create(MediaFormat format) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        return new AudioCodec(codec);
    }

    void setOptions(CodecCallback listener) {
        this.listener = listener;
    }

    /**
     * Feeds the extractor's current sample; false when the codec had no free input buffer, so the
     * caller offers the same sample again. endOfStream (or an empty read) queues the end flag.
     */
    boolean queueInput(MediaExtractor extractor, boolean endOfStream, long sampleTimeUs, int flags) {
        int index = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer input = mediaCodec.getInputBuffer(index);
        // With endOfStream set nothing is read, and the size of -1 takes the end-of-stream branch.
        int size = endOfStream ? -1 : extractor.readSampleData(input, 0);
        if (size < 0) {
            // A negative read size also ends the stream; the buffer goes back holding no data.
            mediaCodec.queueInputBuffer(index, 0, 0, sampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mediaCodec.queueInputBuffer(index, 0, size, sampleTimeUs, flags);
        }
        return true;
    }

    /**
     * Takes one output buffer, if any, and hands it to the listener; info keeps size 0 when there
     * was none.
     */
    void dequeueOutput(MediaCodec.BufferInfo info) {
        int index = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index >= 0) {
            // Overwrites any index still held, so releaseOutput must run before the next
            // dequeueOutput.
            outputIndex = index;
            if (listener != null) {
                listener.onOutputBuffer(this, info, mediaCodec.getOutputBuffer(index));
            }
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && listener != null) {
            // Runs only with a listener set; a timeout or any other negative result does nothing.
            new FormatNotifier(this).run();
        }
    }

    void releaseOutput() {
        // Does nothing when no buffer is held, so calling it twice releases nothing more.
        if (outputIndex >= 0) {
            mediaCodec.releaseOutputBuffer(outputIndex, false);
            outputIndex = -1;
        }
    }

    /**
     * Stops before releasing; the codec can't be used afterwards.
     */
    void release() {
        mediaCodec.stop();
        mediaCodec.release();
    }
}
