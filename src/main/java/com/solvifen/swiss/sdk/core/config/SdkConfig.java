package com.solvifen.swiss.sdk.core.config;

import java.util.UUID;

/**
 * Link and codec settings: the RFCOMM service and the PCM format the headset's codecs decode to
 * (sample rate, channels, frame length in samples), which NativeCodecWrapper then converts to
 * the rate and channels asked for.
 */
public class SdkConfig {
    public static final UUID SPP_UUID = DeviceConstants.sppUuid;

    public static final int INPUT_LENGTH = DeviceConstants.sampleRate;

    public static final int OUTPUT_LENGTH = DeviceConstants.channelCount;

    public static final int CODEC_OPTION = DeviceConstants.bufferSize;
}
