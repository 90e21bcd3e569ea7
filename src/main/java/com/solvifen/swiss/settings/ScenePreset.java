package com.solvifen.swiss.settings;

import com.solvifen.swiss.sdk.core.model.ContactState;
import com.solvifen.swiss.sdk.util.SdkIntents;

/**
 * Each preset encodes four ContactState parts through SdkIntents.pack, and within each pair the
 * last part selects close or open ear. REVERT alone is a fixed literal, 0x6B.
 */
public enum ScenePreset {
    /**
     * 正常-闭耳
     */
    NORMAL_CLOSE(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.FOURTH,ContactState.CLOSE)),
    /**
     * 正常-开耳
     */
    NORMAL_OPEN(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.FOURTH,ContactState.OPEN)),
    /**
     * 干声-闭耳
     */
    DRY_CLOSE(SdkIntents.pack(ContactState.OPEN, ContactState.CLOSE, ContactState.THIRD, ContactState.CLOSE)),
    /**
     * 干声-开耳
     */
    DRY_OPEN(SdkIntents.pack(ContactState.OPEN, ContactState.CLOSE, ContactState.THIRD,ContactState.OPEN)),
    /**
     * 合唱-闭耳
     */
    SING_ALONG_CLOSE(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.CLOSE,ContactState.CLOSE)),
    /**
     * 合唱-开耳
     */
    SING_ALONG_OPEN(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.CLOSE,ContactState.OPEN)),
    /**
     * 清唱-闭耳
     */
    CANTATA_CLOSE(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.THIRD,ContactState.CLOSE)),
    /**
     * 清唱-开耳
     */
    CANTATA_OPEN(SdkIntents.pack(ContactState.CLOSE, ContactState.CLOSE, ContactState.THIRD,ContactState.OPEN)),
    /**
     * 第三方播放器
     */
    THIRD_MODE(SdkIntents.pack(ContactState.OPEN, ContactState.OPEN, ContactState.THIRD, ContactState.OPEN)),
    /**
     * 消声器
     */
    DEVOCAL_OPEN(SdkIntents.pack(ContactState.OPEN, ContactState.CLOSE, ContactState.OPEN, ContactState.OPEN)),
    /**
     * 恢复至出厂值
     */
    REVERT(0x6B);

    /**
     * There is no fromValue here, so values received from a device cannot be mapped back to a
     * preset through this enum.
     */
    private int value = 0;

    ScenePreset(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
