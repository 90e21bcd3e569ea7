/*
 * A callback that delivers two values of separate generic types in one onValue call.
 */
package com.torbelio.voice.mobile.audio;

public interface ValueCallback<T, V> {
    void onValue(T first, V second);
}
