package com.solvifen.swiss.api.listener;

/**
 * Sound effect changes reported by the headset (StateHandler 30005).
 */
public interface EffectListener {
    void onEffectChanged(int effect);
}
