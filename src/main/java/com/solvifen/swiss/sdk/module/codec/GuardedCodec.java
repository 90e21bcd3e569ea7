/*
 * Null-guarding AudioCodec that forwards to a CodecAdapter it creates and adds a ready flag.
 * configure sets the flag, release clears it, and decode returns null while it is clear. Callers
 * must therefore configure before decoding, and again after each release; init leaves the flag
 * alone.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.sdk.util.Checks;

/**
 * 避免为空
 */

public class GuardedCodec implements AudioCodec {

    private AudioCodec delegate;

    private boolean ready;

    public GuardedCodec() {
        this.ready = false;
        this.delegate = new CodecAdapter();
    }

    @Override
    public void configure(CodecType type, int frameLength) {
        if (Checks.isNonNull(delegate)) {
            delegate.configure(type, frameLength);
            this.ready = true;
        }
    }

    @Override
    public byte[] decode(byte[] buffer) {
        return Checks.isNonNull(delegate) && ready ? delegate.decode(buffer) : null;
    }

    @Override
    public void init(int inputLength, int outputLength) {
        if (Checks.isNonNull(delegate)) {
            delegate.init(inputLength, outputLength);
        }
    }

    @Override
    public void release() {
        if (Checks.isNonNull(delegate)) {
            this.ready = false;
            delegate.release();
        }
    }
}
