package com.solvifen.swiss.sdk.module.command;

/**
 * Turns an SDK parameter key and its value (Integer or byte[]) into the frame the headset
 * expects; null when the key is unknown.
 */
public interface CommandFactory {
    <T> byte[] createCommand(int key, T param);
}
