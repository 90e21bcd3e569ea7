/*
 * External-mic states mapped to ints 0 to 3; there is no reverse lookup, so incoming values are
 * matched against getValue.
 */
package com.solvifen.swiss.sdk.core.model;

/***
 * 外置咪头状态
 */
public enum ContactState {
    /**
     * 无拓展咪头
     */
    CLOSE(0),

    /**
     * 有拓展咪头
     */
    OPEN(1),

    THIRD(2),

    FOURTH(3);

    private int value;

    ContactState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
