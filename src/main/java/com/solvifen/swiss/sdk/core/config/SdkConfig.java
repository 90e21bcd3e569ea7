package com.solvifen.swiss.sdk.core.config;

import java.util.UUID;

/**
 * Link and codec settings: the RFCOMM service, and the codec set-up NativeCodecWrapper hands to
 * initCodec as sample rate, channels and frame length: Opus decodes at 48 kHz stereo (SBC and
 * QCELT take their format from their own frames), no fixed frame length. The decoded PCM is
 * then converted to the rate and channels DefaultModule asks for.
 */
public class SdkConfig {
    public static final UUID SPP_UUID = DeviceConstants.sppUuid;

    /**
     * Passed as the sample rate: 48000 Hz.
     */
    public static final int INPUT_LENGTH = 48000;

    /**
     * Passed as the channel count: 2, stereo.
     */
    public static final int OUTPUT_LENGTH = 2;

    /**
     * Passed as the frame length; 0 means no fixed length.
     */
    public static final int CODEC_OPTION = 0;
}
