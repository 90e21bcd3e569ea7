/*
 * A two-state switch, with CLOSE as 0 and OPEN as 1, plus a lookup from the integer form.
 */
package com.solvifen.swiss.settings;

public enum SwitchState {
	CLOSE(0), OPEN(1);
	private int value;

	SwitchState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

    /**
     * Only 0 and 1 are recognized, and any other input, such as 2, returns null.
     */
    public static SwitchState fromValue(int value) {
        SwitchState state = null;
        switch (value) {
            case 0:
                state = SwitchState.CLOSE;
                break;
            case 1:
                state = SwitchState.OPEN;
                break;
            default:
                break;
        }
        return state;
    }
}
