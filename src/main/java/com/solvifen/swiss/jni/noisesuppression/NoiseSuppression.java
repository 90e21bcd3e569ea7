/*
 * Wraps a native noise suppressor by keeping the handle from nativeInit and passing it to each
 * native call. initialize must run before getBlockSize, setParameter, process or release.
 */
package com.solvifen.swiss.jni.noisesuppression;

public class NoiseSuppression {
    static {
        // Loads the native library when the class first initializes, before any native method can
        // run.
        System.loadLibrary("jni-noisesuppression");
    }


    private long handle;

    private native long nativeInit(int sampleRate,int channel);

    private native void nativeRelease(long handle);

    private native byte[] nativeProcess(long handle,byte[] data,int len);

    private native int nativeGetBlockSize(long handle);

    private native boolean nativeSetParameter(long handle,float speed);

    public int getBlockSize(){
        return nativeGetBlockSize(handle);
    }

    public boolean setParameter(float speed){
        return nativeSetParameter(handle,speed);
    }

    public void initialize(int sampleRate, int channel) {
        handle = nativeInit(sampleRate, channel);
    }

    public void release() {
        nativeRelease(handle);
    }



    public byte[] process(byte[] data, int len) {
        return nativeProcess(handle,data,len);
    }

}
