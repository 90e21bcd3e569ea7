/*
 * Monitor channel selector: left is 0, right is 1 and both is 2, read through getValue; there is
 * no reverse lookup.
 */
package com.solvifen.swiss.sdk.core.model;

public enum MonitorChannel {
    /**
     * 左声道监听
     */
    MONITOR_LEFT_CHANNEL(0),
    /**
     * 右声道监听
     */
    MONITOR_RIGHT_CHANNEL(1),
    /**
     * 双声道监听
     */
    MONITOR_BOTH_CHANNEL(2);

    private int value;

    MonitorChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
