/*
 * Maps five timbre settings, NORMAL, LOW, HIGH, CLEAR and SOFT, to the integers 0 to 4, and
 * fromValue maps them back.
 */
package com.solvifen.swiss.settings;

public enum Timbre {
	NORMAL(0), LOW(1), HIGH(2), CLEAR(3), SOFT(4);
	private int value;

	Timbre(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}


    /**
     * Every branch assigns the result, which is why it needs no initial value, and unknown input
     * such as 9 falls to the default branch and returns NORMAL, so the result is never null.
     */
    public static Timbre fromValue(int value) {
        Timbre waveSound;
        switch (value) {
            case 0:
                waveSound = Timbre.NORMAL;
                break;
            case 1:
                waveSound = Timbre.LOW;
                break;
            case 2:
                waveSound = Timbre.HIGH;
                break;
            case 3:
                waveSound = Timbre.CLEAR;
                break;
            case 4:
                waveSound = Timbre.SOFT;
                break;
            default:
                waveSound = Timbre.NORMAL;
                break;
        }
        return waveSound;
    }
}
