/*
 * Shared device and SDK settings: the standard SPP serial-port UUID, MAC address prefixes, default
 * audio format, buffer size, codec, SDK version and server URLs.
 */
package com.solvifen.swiss.sdk.core.config;

import com.solvifen.swiss.jni.CodecType;

import java.util.UUID;

public class DeviceConstants {
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String[] macPrefixes = {"12:FC:08:0", "28:36:38:3"};

    public static int sampleRate = 44100;

    public static int channelCount = 2;

    /**
     * 采样发送用
     */
    public static int bufferSize = 512;

    public static CodecType codec = CodecType.SBC;

    public static String sdkVersion = "1.0.0";

    public static String apiBaseUrl = "https://dev.vendor.example:8443";

    /**
     * Built once at class load from the initial apiBaseUrl, so a later change to apiBaseUrl does
     * not update it.
     */
    public static String statisUrl = apiBaseUrl + "/sdk/statis";
}
