/*
 * Java wrapper over a native jitter buffer; the handle stored by open is passed to every later
 * put, get and delete call.
 */
package com.solvifen.swiss.jni.buffer;

public class JitterBuffer {

    static{
        // Loads the native library once, when the class first initializes.
        System.loadLibrary("jni-jitterbuffer");
    }

    private long handle;

    public void open(int sampleFrequence, int channel, int frameLen, int bufferFrameNum) {
        handle = init(sampleFrequence, channel, frameLen, bufferFrameNum);
    }

    public int write(byte[] data, int len) {
        return put(handle, data, len);
    }

    public byte[] readFrame(int reqLen) {
        return get(handle, reqLen);
    }

    /**
     * Call open first, since every method here relies on the handle it stores.
     */
    public void release() {
        delete(handle);
    }

    private native long init(int sampleFrequence, int channel, int frameLen, int framenum);
    private native int put(long handle, byte[] data, int len);
    private native byte[] get(long handle, int reqLen);
    private native void delete(long handle);

}
