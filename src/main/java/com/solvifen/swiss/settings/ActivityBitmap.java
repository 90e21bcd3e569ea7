package com.solvifen.swiss.settings;

import com.solvifen.swiss.sdk.core.model.ContactState;
import com.solvifen.swiss.sdk.util.SdkIntents;

/**
 * Each constant's value is built by SdkIntents.pack from ContactState parts, not written as a
 * literal.
 */
public enum ActivityBitmap {
    /**
     * 麦克风激活
     */
    BITMAP_MIKE_ACTIVE(SdkIntents.pack(ContactState.OPEN, ContactState.CLOSE)),

    /**
     * 耳机激活
     */
    BITMAP_HEADSET_ACTIVE(SdkIntents.pack(ContactState.CLOSE, ContactState.THIRD)),

    /**
     * 麦克风耳机都激活
     */
    BITMAP_BOTH_ACTIVE(SdkIntents.pack(ContactState.OPEN, ContactState.THIRD)),

    /**
     * 麦克风，耳机都不激活
     */
    BITMAP_BOTH_INACTIVE(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE));

    private int value;

    ActivityBitmap(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * This setter mutates shared enum state for every user in the process. After a change,
     * getValue() no longer matches what fromValue expects.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The numbers here are matched literally and do not consult getValue(), so they agree with the
     * packed constants only if pack yields 1 to 4. Any other value returns null.
     */
    public static ActivityBitmap fromValue(int value) {
        ActivityBitmap bitmap = null;
        switch (value) {
            case 1:
                bitmap = ActivityBitmap.BITMAP_MIKE_ACTIVE;
                break;
            case 2:
                bitmap = ActivityBitmap.BITMAP_HEADSET_ACTIVE;
                break;
            case 3:
                bitmap = ActivityBitmap.BITMAP_BOTH_ACTIVE;
                break;
            case 4:
                bitmap = ActivityBitmap.BITMAP_BOTH_INACTIVE;
                break;
            default:
                break;
        }
        return bitmap;
    }

}
