package com.solvifen.swiss.api.listener;

/**
 * Headset button pressed or released (StateHandler 30014).
 */
public interface SettingListener {
    void onSettingChanged(boolean pressed);
}
