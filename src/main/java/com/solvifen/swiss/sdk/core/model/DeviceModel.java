/*
 * Product models keyed by ids from 0x00 to 0x40. fromValue maps an id back to its model, and
 * FirmwareVersion uses that to pick a display name.
 */
package com.solvifen.swiss.sdk.core.model;

public enum DeviceModel {

    ALAYA_SILVER(0x00),

    ALAYA_PRO(0x01),

    S_MIC(0x10),

    K_MIC(0x20),

    K_HEADSET(0x30),

    K_SOLO(0x31),

    MI_SOLO(0x32),

    XIAO_MAN(0x33),

    M_MIKE(0x40);

    private int value = 0;

    DeviceModel(int value) {
        this.value = value;
    }

    public static DeviceModel fromValue(int value) {

        DeviceModel type;
        switch (value) {
            case 0x00:
                type = ALAYA_SILVER;
                break;

            case 0x01:
                type = ALAYA_PRO;
                break;

            case 0x10:
                type = S_MIC;
                break;

            case 0x20:
                type = K_MIC;
                break;

            case 0x30:
                type = K_HEADSET;
                break;

            case 0x31:
                type = K_SOLO;
                break;

            case 0x32:
                type = MI_SOLO;
                break;

            case 0x33:
                type = XIAO_MAN;
                break;

            case 0x40:
                type = M_MIKE;
                break;

            // Any unknown id, such as 0x02 or 0x41, resolves to ALAYA_SILVER rather than null. An
            // unrecognized device therefore cannot be told apart from id 0x00.
            default:
                type = ALAYA_SILVER;
                break;
        }
        return type;
    }
}
