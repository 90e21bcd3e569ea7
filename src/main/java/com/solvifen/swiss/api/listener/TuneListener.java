package com.solvifen.swiss.api.listener;

/**
 * External mic plugged in or out (StateHandler 30011).
 */
public interface TuneListener {
    void onTuneChanged(boolean plugged);
}
