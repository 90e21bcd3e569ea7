/*
 * Ids 0x00 to 0x06 for effect parameters, exposed through getValue. There is no fromValue, so
 * received ids have to be matched by hand.
 */
package com.solvifen.swiss.sdk.core.model;

public enum EffectType {
    /**
     * 效果
     */
    REVB_TYPE(0x00),

    /**
     * 混响比例
     */
    REVB_RATIO(0x01),

    /**
     * <p>人声比例</p>
     * <li>0-512</li>
     */
    MUSIC_MIXER(0x02),

    /**
     * 耳返比例
     */
    MUSIC_BACKOFF(0x03),

    /**
     * 消除人声
     */
    MUSIC_DEVOCAL(0x04),

    /**
     * 配置DSP子功能开关信号流
     */
    DSP_SIGFLOW_BITMAP(0x05),

    /**
     * 音效/音色开关 0:关闭 非0：需要打开的音色索引
     */
    SOUND_EFFECT(0x06);

    private int value;

    EffectType(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
