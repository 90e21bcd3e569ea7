package com.torbelio.voice.mobile.config;

/**
 * 设备设置的常量
 */
public class Constants {

    /**
     * A switch stored as an int: open is 1, as SwitchState.OPEN's value.
     */
    public static final int STATE_OPEN = 1;

    /**
     * The four scenes of a headset, stored by name: normal, dry, sing-along, cantata.
     */
    public enum SceneMode {
        /**
         * Declaration order fixes each constant's ordinal, so a new scene belongs at the end to
         * keep the existing ordinals.
         */
        FIRST_MODE, SECOND_MODE, THIRD_MODE, FOURTH_MODE
    }
}
