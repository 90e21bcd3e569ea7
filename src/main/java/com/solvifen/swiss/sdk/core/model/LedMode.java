/*
 * LED modes numbered 0 to 3 and exposed through getValue, with INVALID as 0.
 */
package com.solvifen.swiss.sdk.core.model;

public enum LedMode {
    INVALID(0),
    CLOSE(1),
    TWINKLE(2),
    BREATHING(3);

    private int value;

    LedMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
