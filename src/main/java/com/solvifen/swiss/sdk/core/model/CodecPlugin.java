package com.solvifen.swiss.sdk.core.model;

public enum CodecPlugin {
    /**
     * native celt
     */
    CODEC_PLUGIN_CELT(0),
    /**
     * co-cpu sbc
     */
    CODEC_PLUGIN_CO_SBC(1),
    /**
     * co-cpu 执行celt
     */
    CODEC_PLUGIN_CO_CELT(2),
    /**
     * native sbc
     */
    CODEC_PLUGIN_SBC(3),
    /**
     * co-cpu 执行 kq-celt & kq-sbc(sq-celt)
     */
    CODEC_PLUGIN_CO_QCELT(4),
    /**
     * co-cpu 执行 kq-tinyware celt & kq-sbc(sqrt-quantize-sbc)
     */
    CODEC_PLUGIN_CO_KQCELT(5);

    /**
     * Ids run 0 to 5 with no lookup from a raw value. Native and co-cpu variants interleave, so
     * their order does not group them.
     */
    private int value;

    CodecPlugin(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
