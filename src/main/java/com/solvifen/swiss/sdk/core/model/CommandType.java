/*
 * Bluetooth command codes as an enum with int values, plus fromValue for turning a received int
 * back into its constant. Most codes run from 0 to 0x21, with one larger code for the versioned
 * audio stream.
 */
package com.solvifen.swiss.sdk.core.model;

/**
 * 蓝牙命令字符
 */
public enum CommandType {
    /**
     * 升级
     */
    DFU_BEGIN(0),
    DFU_DATA(1),
    DFU_END(2),

    /**
     * 录音
     */
    AUDIO_BEGIN(3),
    AUDIO_STREAM(4),

    /**
     * 0x00000104 is 260, the only code here above 255; fromValue matches it explicitly.
     */
    AUDIO_STREAM_VER(0x00000104),

    AUDIO_END(5),

    /**
     * 查询当前版本
     */
    CUR_VERSION(6),
    /**
     * 音频格式
     */
    MEDIA_INFO(7),

    /**
     * 按键事件
     */
    BUTTON_PRESSED(8),
    STATUS_INFO(9),
    STATUS_ERROR(10),
    EXTEND_STATUS(11),

    /**
     * 设置/获取 采集质量参数
     */
    MIC_PARAM(12),
    /**
     * 设置/获取 回放质量参数
     */
    SPK_PARAM(13),

    /**
     * 设置/获取 监听状态
     */
    MONITOR(14),

    /**
     * 设置/获取 自动增益控制参数
     */
    AGC_PARAM(0x0f),
    /**
     * 设置/获取 动态降噪 参数
     */
    ANS_PARAM(0x10),
    /**
     * 设置/获取 效果器
     */
    EFFECT_PARAM(0x11),
    /**
     * 设置/获取保留扩展类型
     */
    EXTEND_PARAMTERS(0x12),

    /**
     * 同步
     */
    NTP_SYNC(0x14),
    NTP_DELAY_REQ(0x15),
    NTP_DELAY_RESP(0x16),
    NTP_DELAY_RESP_FINAL(0x17),
    /**
     * 服务上报
     */
    PANIC_REPORT(0x18),

    SN_AUTH_CHALLENGE(0x20),
    SN_AUTH_RESPONSE(0x21);


    private int value = 0;

    CommandType(int value) {
        this.value = value;
    }

    /**
     * The lookup is written by hand, so a constant added to the enum is not found unless a case is
     * also added here. There is no default, so any unlisted value, such as 0x13, 0x19 to 0x1f or
     * 0x22, returns null and callers must check for it.
     */
    public static CommandType fromValue(int value) {

        CommandType type = null;
        switch (value) {

            case 0:
                type = DFU_BEGIN;
                break;

            case 1:
                type = DFU_DATA;
                break;

            case 2:
                type = DFU_END;
                break;

            case 3:
                type = AUDIO_BEGIN;
                break;

            case 4:
                type = AUDIO_STREAM;
                break;

            case 5:
                type = AUDIO_END;
                break;

            case 6:
                type = CUR_VERSION;
                break;

            case 7:
                type = MEDIA_INFO;
                break;

            case 8:
                type = BUTTON_PRESSED;
                break;

            case 9:
                type = STATUS_INFO;
                break;

            case 10:
                type = STATUS_ERROR;
                break;

            case 11:
                type = EXTEND_STATUS;
                break;

            case 12:
                type = MIC_PARAM;
                break;

            case 13:
                type = SPK_PARAM;
                break;

            case 14:
                type = MONITOR;
                break;

            case 0x0f:
                type = AGC_PARAM;
                break;

            case 0x10:
                type = ANS_PARAM;
                break;

            case 0x11:
                type = EFFECT_PARAM;
                break;

            case 0x12:
                type = EXTEND_PARAMTERS;
                break;

            case 0x14:
                type = NTP_SYNC;
                break;

            case 0x15:
                type = NTP_DELAY_REQ;
                break;

            case 0x16:
                type = NTP_DELAY_RESP;
                break;

            case 0x17:
                type = NTP_DELAY_RESP_FINAL;
                break;

            case 0x18:
                type = PANIC_REPORT;
                break;

            case 0x20:
                type = SN_AUTH_CHALLENGE;
                break;

            case 0x21:
                type = SN_AUTH_RESPONSE;
                break;

            // Matched only as the full int 260. A value cut down to its low byte would be 4 and
            // would resolve to AUDIO_STREAM instead.
            case 0x00000104:
                type = AUDIO_STREAM_VER;
                break;
        }
        return type;
    }

    public int getValue() {
        return value;
    }
}
