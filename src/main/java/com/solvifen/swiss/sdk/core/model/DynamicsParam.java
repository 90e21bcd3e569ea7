/*
 * Dynamics parameter ids: the on/off switch is 0, attack is 1 and decay is 2, each exposed through
 * getValue.
 */
package com.solvifen.swiss.sdk.core.model;

/***
 * 咪头动态调试参数
 */
public enum DynamicsParam {
    /**
     * 动态调试开关
     */
    AGC_ON_OFF(0x00),
    /**
     * 1-2048
     */
    ATTACK(0x01),
    /**
     * 1-2048
     */
    DECAY(0x02);

    private int value;

    DynamicsParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
