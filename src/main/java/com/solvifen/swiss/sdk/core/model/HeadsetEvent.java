/*
 * Headset events, covering buttons, jack insertion and removal, extension-mic plugging, and button
 * press and release. They are numbered 0 to 0x0E, and fromValue turns a received int back into an
 * event.
 */
package com.solvifen.swiss.sdk.core.model;

/**
 * 耳机事件参数
 */
public enum HeadsetEvent {
    /**
     * 关机
     */
    POWER_BUTTON(0),
    RECORD_BUTTON(1),
    PLAY_PAUSE_BUTTON(2),
    /**
     * 音量+
     */
    VOLUME_UP_BUTTON(3),
    /**
     * 音量-
     */
    VOLUME_DOWN_BUTTON(4),
    /**
     * >>
     */
    FORWARD_BUTTON(5),
    /**
     * <<
     */
    BACKWARD_BUTTON(6),

    JACK_3PIN_INSERT(7),
    JACK_CTIA_INSERT(8),
    JACK_OMTP_INSERT(9),
    JACK_UNPLUGGED(10),

    /**
     * 插拔拓展咪头事件
     */
    EXT_KMIKE_PLUGGED(0x0B),

    EXT_KMIKE_UNPLUGGED(0x0C),

    BUTTON_PRESSED(0x0D),
    BUTTON_RELEASE(0x0E);

    private int value;

    HeadsetEvent(int value) {
        this.value = value;
    }

    /**
     * The lookup is written by hand, so a constant added to the enum also needs a case here, or
     * its value falls to the default.
     */
    public static HeadsetEvent fromValue(int value) {
        HeadsetEvent type;
        switch (value) {

            case 0:
                type = POWER_BUTTON;
                break;

            case 1:
                type = RECORD_BUTTON;
                break;

            case 2:
                type = PLAY_PAUSE_BUTTON;
                break;

            case 3:
                type = VOLUME_UP_BUTTON;
                break;

            case 4:
                type = VOLUME_DOWN_BUTTON;
                break;

            case 5:
                type = FORWARD_BUTTON;
                break;

            case 6:
                type = BACKWARD_BUTTON;
                break;

            case 7:
                type = JACK_3PIN_INSERT;
                break;

            case 8:
                type = JACK_CTIA_INSERT;
                break;

            case 9:
                type = JACK_OMTP_INSERT;
                break;

            case 10:
                type = JACK_UNPLUGGED;
                break;

            // Decimal 11 equals 0x0B, the value of EXT_KMIKE_PLUGGED. The later cases are written
            // in hex, but the mapping stays one to one.
            case 11:
                type = EXT_KMIKE_PLUGGED;
                break;

            case 0x0C:
                type = EXT_KMIKE_UNPLUGGED;
                break;

            case 0x0D:
                type = BUTTON_PRESSED;
                break;

            case 0x0E:
                type = BUTTON_RELEASE;
                break;
            // Any value outside 0 to 0x0E, for example 15 or -1, becomes POWER_BUTTON. An unknown
            // event therefore looks the same as a press of the power button.
            default:
                type = POWER_BUTTON;

        }
        return type;
    }
}
