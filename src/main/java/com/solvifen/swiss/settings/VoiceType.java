/*
 * Maps six voice types, DEFAULT, MAN, WOMAN, CHILDREN, ELECTRIC and MACHINE, to the integers 0 to
 * 5, and fromValue turns a stored integer back into its constant.
 */
package com.solvifen.swiss.settings;

public enum VoiceType {
	DEFAULT(0), MAN(1), WOMAN(2), CHILDREN(3), ELECTRIC(4), MACHINE(5);
	private int value;

	VoiceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

    /**
     * The result starts as DEFAULT, so any value outside 0 to 5, for example 6, falls through the
     * default branch and returns DEFAULT, never null, and callers cannot tell it apart from a real
     * 0.
     */
    public static VoiceType fromValue(int value) {
        VoiceType voiceType = DEFAULT;
        switch (value) {
            case 0:
                voiceType = VoiceType.DEFAULT;
                break;
            case 1:
                voiceType = VoiceType.MAN;
                break;
            case 2:
                voiceType = VoiceType.WOMAN;
                break;
            case 3:
                voiceType = VoiceType.CHILDREN;
                break;
            case 4:
                voiceType = VoiceType.ELECTRIC;
                break;
            case 5:
                voiceType = VoiceType.MACHINE;
                break;
            default:
                break;
        }
        return voiceType;
    }
}
