package com.solvifen.swiss.api.listener;

/**
 * Reverb level changes reported by the headset (StateHandler 30006).
 */
public interface ReverberListener {
    void onReverberChanged(int level);
}
