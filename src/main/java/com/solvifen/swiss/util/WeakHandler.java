/*
 * Handler that holds its target only weakly, so queued messages do not keep it alive, and passes
 * each message to onMessage with the target only while that target still exists. Messages that
 * arrive with no target set, or after the target was collected, are dropped.
 */
package com.solvifen.swiss.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T reference) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(reference);
    }

    public void setReference(T reference) {
        this.reference = new WeakReference<>(reference);
    }

    public WeakHandler(HandlerThread thread, T reference) {
        super(thread.getLooper());
        this.reference = new WeakReference<T>(reference);
    }

    /**
     * Leaves no target, so every message is dropped until setReference is called.
     */
    public WeakHandler(){
        super(Looper.getMainLooper());
    }

    @Deprecated
    public WeakHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (reference != null && reference.get() != null) {
            onMessage(msg, reference.get());
        }
    }

    protected abstract void onMessage(Message msg, T reference);
}
