/*
 * Serializable holder for a native handle value, where 0 means no handle; both the constructor and
 * reset set it to 0.
 */
package com.solvifen.swiss.sdk.core.bean;

import java.io.Serializable;

public class AudioStreamListener implements Serializable {

    private long nativeHandle;

    public AudioStreamListener() {
        nativeHandle = 0L;
    }
    public long getNativeHandle() {
        return nativeHandle;
    }

    public void setNativeHandle(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public void reset() {
        nativeHandle = 0L;
    }
}
