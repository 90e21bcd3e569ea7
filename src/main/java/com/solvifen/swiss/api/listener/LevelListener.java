package com.solvifen.swiss.api.listener;

/**
 * Headphone jack state: true for a CTIA/OMTP plug, false for a 3-pin plug or none (StateHandler 30010).
 */
public interface LevelListener {
    void onLevelChanged(boolean inserted);
}
