/*
 * Ids for mic gain, preset EQ and the activation bitmap. fromValue maps 0x00 to 0x03 and 0x31 back
 * to their constants.
 */
package com.solvifen.swiss.sdk.core.model;

public enum PresetType {

    /**
     * 左通道的数字增益
     */
    MIC_LEFT_CHANNEL_G(0x00),

    /**
     * 右通道的数字增益
     */
    MIC_RIGHT_CHANNEL_G(0x01),

    /**
     * 两路通道的数字增益
     */
    MIC_BOTH_CHANNEL_G(0x02),

    /**
     * 以binary形式下发预设eq参数。
     */
    SYS_PRESET_EQ(0x03),

    /**
     * 设置 MIC / SPK  参数 激活状态
     */
    MIC_SPK_ACTIVEBITMAP(0x31);

    private int value;

    PresetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PresetType fromValue(int preset) {
        PresetType type;
        switch (preset) {

            case 0x00:
                type = MIC_LEFT_CHANNEL_G;
                break;

            case 0x01:
                type = MIC_RIGHT_CHANNEL_G;
                break;

            case 0x02:
                type = MIC_BOTH_CHANNEL_G;
                break;

            case 0x03:
                type = SYS_PRESET_EQ;
                break;

            case 0x31:
                type = MIC_SPK_ACTIVEBITMAP;
                break;

            // Unlike DeviceModel and HeadsetEvent, an unknown id such as 0x04 or 0x30 returns null
            // here, so callers must check for null.
            default:
                type = null;
        }
        return type;
    }
}
