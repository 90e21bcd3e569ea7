package com.solvifen.swiss.api.listener;

/**
 * Battery level reports from the headset (StateHandler 30001).
 */
public interface ChannelListener {
    void onBatteryLevel(int level);
}
