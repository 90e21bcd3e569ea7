package com.solvifen.swiss.player;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives what an AudioCodec decodes: each output buffer, and the output format when it changes.
 */
interface CodecCallback {

    /**
     * The buffer belongs to the codec until its releaseOutput runs.
     */
    void onOutputBuffer(AudioCodec codec, MediaCodec.BufferInfo info, ByteBuffer buffer);

    /**
     * Optional: implementers that ignore format changes need not override it.
     */
    default void onFormatChanged(AudioCodec codec, MediaFormat format) {
    }
}
