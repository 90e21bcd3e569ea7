/*
 * Wrapper that routes lifecycle calls and byte-array processing to an AudioCodec, a NativeCoreImpl
 * created in the package-private constructor. start, pause and release map to open, flush and
 * reset. transform, processBlock and processChunk map to encode, processFrame and transform, and
 * each returns an empty array when no core is set. The shared instance is held by
 * NativeBridgeHolder.
 */
package com.solvifen.swiss.api;

import com.solvifen.swiss.jni.AudioCodec;
import com.solvifen.swiss.jni.NativeCoreImpl;

public class NativeBridge {
    private AudioCodec core;

    NativeBridge() {
        core = new NativeCoreImpl();
    }

    public static NativeBridge getInstance() {
        return NativeBridgeHolder.INSTANCE;
    }

    public void start() {
        if (this.core != null) this.core.open();
    }

    public void pause() {
        if (this.core != null) this.core.flush();
    }

    public void release() {
        if (this.core != null) this.core.reset();
    }

    public byte[] transform(byte[] audioData) {
        if (this.core != null) return this.core.encode(audioData);
        else return new byte[0];
    }

    public byte[] processBlock(byte[] buffer, int width, int height, int rotation) {
        if (this.core != null) return this.core.processFrame(buffer, width, height, rotation);
        else return new byte[0];
    }

    public byte[] processChunk(byte[] audioData, int offset, int length) {
        if (this.core != null) return this.core.transform(audioData, offset, length);
        else return new byte[0];
    }
}
