/*
 * Maps the intensity levels OFF, LOW, MEDIUM and HIGHT to the integers 0 to 3, and fromValue turns
 * those integers back into constants.
 */
package com.solvifen.swiss.settings;

public enum Intensity {
	OFF(0), LOW(1), MEDIUM(2), HIGHT(3);
	private int value;

	Intensity(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

    /**
     * Only 0 to 3 are recognized, and any other input, such as 5 or -1, returns null, so callers
     * must check the result before use.
     */
    public static Intensity fromValue(int value) {
        Intensity intensity = null;
        switch (value) {
            case 0:
                intensity = Intensity.OFF;
                break;
            case 1:
                intensity = Intensity.LOW;
                break;
            case 2:
                intensity = Intensity.MEDIUM;
                break;
            case 3:
                intensity = Intensity.HIGHT;
                break;
            default:
                break;
        }
        return intensity;
    }
}
