/*
 * Upgrade target ids, 0 and 1, exposed through getValue; there is no lookup from an int back to a
 * constant.
 */
package com.solvifen.swiss.sdk.core.model;

/**
 * OTA 升级类型
 */
public enum OtaType {
    /**
     * 蓝牙升级
     */
    BLUETOOTH_OTA(0x00),

    /**
     * 外置DSP升级
     */
    CS_DSP_OTA(0x01);

    private int value;

    OtaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
