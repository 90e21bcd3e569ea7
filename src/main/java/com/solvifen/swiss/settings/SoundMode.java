/*
 * Maps the sound modes NORMAL, VOCAL, POPULAR and SUBWOOFER to the integers 0 to 3, and fromValue
 * reverses getValue.
 */
package com.solvifen.swiss.settings;

public enum SoundMode {
	NORMAL(0), VOCAL(1), POPULAR(2), SUBWOOFER(3);
	private int value;

	SoundMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

    /**
     * The result starts as NORMAL, so input outside 0 to 3, such as 7, returns NORMAL rather than
     * null and looks the same as a real 0.
     */
    public static SoundMode fromValue(int value) {
        SoundMode mode = NORMAL;
        switch (value) {
            case 0:
                mode = SoundMode.NORMAL;
                break;
            case 1:
                mode = SoundMode.VOCAL;
                break;
            case 2:
                mode = SoundMode.POPULAR;
                break;
            case 3:
                mode = SoundMode.SUBWOOFER;
                break;
            default:
                break;
        }
        return mode;
    }
}
