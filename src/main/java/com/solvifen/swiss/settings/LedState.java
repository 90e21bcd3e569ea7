/*
 * Pairs four LED states with the codes 0x12 to 0x15, and fromValue turns a code back into its
 * constant.
 */
package com.solvifen.swiss.settings;

public enum LedState {
	/**
	 * 无效
	 */
	INVALID(0x12),
	/**
	 * 灯灭
	 */
	CLOSE(0x13),
	/**
	 * 闪烁
	 */
	TWINKLE(0x14),
	/**
	 * 呼吸
	 */
	BREATHING(0x15);
	private int value;

	LedState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

    /**
     * The result starts as INVALID, so an unknown code such as 0 returns INVALID, the same as an
     * explicit 0x12, and never null.
     */
    public static LedState fromValue(int value) {
        LedState ledState = INVALID;
        switch (value) {
            case 0x12:
                ledState = LedState.INVALID;
                break;
            case 0x13:
                ledState = LedState.CLOSE;
                break;
            case 0x14:
                ledState = LedState.TWINKLE;
                break;
            case 0x15:
                ledState = LedState.BREATHING;
                break;
            default:
                break;
        }
        return ledState;
    }
}
