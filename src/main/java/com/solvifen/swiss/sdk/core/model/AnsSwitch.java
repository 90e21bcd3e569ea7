package com.solvifen.swiss.sdk.core.model;

/**
 * ANS 静音检测开关
 */
public enum AnsSwitch {
    /**
     * 1:开1s
     * 2:开3s
     * 3:开10s
     * 4:开无限长时间
     * 5:关
     */
    ANS_ON_OFF(0x00);

    /**
     * Always 0x00; the 1-5 durations are the setting sent with this id, not enum values.
     */
    private int value;

    AnsSwitch(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
