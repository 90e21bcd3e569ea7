package com.solvifen.swiss.sdk.core.model;

/**
 * 0x00-0x03 set volume and preset, 0x04 sets the master gain, and each of the five bands then
 * takes three consecutive ids for F, G and Q.
 */
public enum EqParam {
    /**
     * 左放音通道的数字增益
     */
    SPK_VOLUME_LEFT_CHANNEL(0x00),
    /**
     * 右放音通道的数字增益
     */
    SPK_VOLUME_RIGHT_CHANNEL(0x01),
    /**
     * 两路放音通道的数字增益
     */
    SPK_VOLUME_BOTH_CHANNEL(0x02),
    /**
     * 以binary形式下发预设eq参数。
     */
    SYS_PRESET_EQ(0x03),
    /************** 以下为自定义eq控制 **************/
    /**
     * 用户自定义eq 的主增益
     */
    USER_DEFINE_MASTER_G(0x04),
    /**
     * 用户自定义 eq band1 参数
     */
    USER_DEF_F_BAND1(0x05),
    /**
     * 用户自定义 eq band1 参数
     */
    USER_DEF_G_BAND1(0x06),
    /**
     * 用户自定义 eq band1 参数
     */
    USER_DEF_Q_BAND1(0x07),
    /**
     * 用户自定义 eq band2 参数
     */
    USER_DEF_F_BAND2(0x08),
    /**
     * 用户自定义 eq band2 参数
     */
    USER_DEF_G_BAND2(0x09),
    /**
     * 用户自定义 eq band2 参数
     */
    USER_DEF_Q_BAND2(0x0a),
    /**
     * 用户自定义 eq band3 参数
     */
    USER_DEF_F_BAND3(0x0b),
    /**
     * 用户自定义 eq band3 参数
     */
    USER_DEF_G_BAND3(0x0c),
    /**
     * 用户自定义 eq band3 参数
     */
    USER_DEF_Q_BAND3(0x0d),
    /**
     * 用户自定义 eq band4 参数
     */
    USER_DEF_F_BAND4(0x0e),
    /**
     * 用户自定义 eq band4 参数
     */
    USER_DEF_G_BAND4(0x0f),
    /**
     * 用户自定义 eq band4 参数
     */
    USER_DEF_Q_BAND4(0x10),
    /**
     * 用户自定义 eq band5 参数
     */
    USER_DEF_F_BAND5(0x11),
    /**
     * 用户自定义 eq band5 参数
     */
    USER_DEF_G_BAND5(0x12),
    /**
     * 用户自定义 eq band5 参数
     */
    USER_DEF_Q_BAND5(0x13);

    private int value;

    EqParam(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Values outside 0x00-0x13 return null; there is no default as in DeviceModel.
     */
    public static EqParam fromValue(int value) {

        EqParam type = null;
        switch (value) {

            case 0:
                type = SPK_VOLUME_LEFT_CHANNEL;
                break;

            case 1:
                type = SPK_VOLUME_RIGHT_CHANNEL;
                break;

            case 2:
                type = SPK_VOLUME_BOTH_CHANNEL;
                break;

            case 3:
                type = SYS_PRESET_EQ;
                break;

            case 4:
                type = USER_DEFINE_MASTER_G;
                break;

            // For band n, F is 5 + 3(n - 1), G is one above it and Q two above; for example, band
            // 3 gives F = 5 + 6 = 0x0b, G = 0x0c and Q = 0x0d.
            case 5:
                type = USER_DEF_F_BAND1;
                break;

            case 6:
                type = USER_DEF_G_BAND1;
                break;

            case 7:
                type = USER_DEF_Q_BAND1;
                break;

            case 8:
                type = USER_DEF_F_BAND2;
                break;

            case 9:
                type = USER_DEF_G_BAND2;
                break;

            case 0x0a:
                type = USER_DEF_Q_BAND2;
                break;

            case 0x0b:
                type = USER_DEF_F_BAND3;
                break;

            case 0x0c:
                type = USER_DEF_G_BAND3;
                break;

            case 0x0d:
                type = USER_DEF_Q_BAND3;
                break;

            case 0x0e:
                type = USER_DEF_F_BAND4;
                break;

            // 0x0f here is a band-4 gain, while CommandType uses 0x0f for AGC_PARAM; the two enums
            // do not share meanings.
            case 0x0f:
                type = USER_DEF_G_BAND4;
                break;

            case 0x10:
                type = USER_DEF_Q_BAND4;
                break;

            case 0x11:
                type = USER_DEF_F_BAND5;
                break;

            case 0x12:
                type = USER_DEF_G_BAND5;
                break;

            case 0x13:
                type = USER_DEF_Q_BAND5;
                break;
        }
        return type;
    }
}
