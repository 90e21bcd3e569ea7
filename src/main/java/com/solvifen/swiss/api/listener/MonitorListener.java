package com.solvifen.swiss.api.listener;

/**
 * Headset link events: the record button (StateHandler 30002) and device changes after the version answer.
 */
public interface MonitorListener {
    void onRecordButtonPressed();

    void onDeviceChanged(String name, boolean connected);
}
