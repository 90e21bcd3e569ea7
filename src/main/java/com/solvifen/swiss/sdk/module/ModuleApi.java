/*
 * Contract for a headset audio module: set it up with a state listener, connect, send raw or keyed
 * commands, read audio frames and reset.
 */
package com.solvifen.swiss.sdk.module;

import com.solvifen.swiss.sdk.module.bluetooth.StateListener;

public interface ModuleApi {

    void setActive(boolean active);

    byte[] readData();

    byte[] readProcessed();

    void initialize(final StateListener listener);

    void write(byte[] bytes);

    void connect(long delay);

    <T> void setParameter(int id, T data);

    void reset();
}
