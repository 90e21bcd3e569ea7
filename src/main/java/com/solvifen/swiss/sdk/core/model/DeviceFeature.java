/*
 * Device feature ids numbered 0 to 3 and read through getValue; there is no lookup from an int
 * back to a constant.
 */
package com.solvifen.swiss.sdk.core.model;

/**
 * 设备特殊功能
 */
public enum DeviceFeature {
    LED_PATTERN(0),
    SPORTS_SAFE(1),
    APP_LAUNCH_PROMOTE(2),
    LOW_CUT(3);

    private int value;

    DeviceFeature(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
