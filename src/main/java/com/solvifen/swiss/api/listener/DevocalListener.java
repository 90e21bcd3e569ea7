package com.solvifen.swiss.api.listener;

/**
 * Devocal mic state reported by the headset (StateHandler 30008).
 */
public interface DevocalListener {
    void onDevocalChanged(boolean enabled);
}
