package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.packet.builder.AudioPacketBuilder;
import com.solvifen.swiss.sdk.packet.builder.DfuPacketBuilder;
import com.solvifen.swiss.sdk.packet.builder.NtpPacketBuilder;
import com.solvifen.swiss.sdk.packet.builder.SnAuthPacketBuilder;
import com.solvifen.swiss.sdk.protocol.command.CommandType;

public class PacketFactory {

    /**
     * Shared by every builder; incremented on each frame header built.
     */
    public static int sequence = 0x00;//序列号
    public static int channel = 0x00;//channel
    public static long timestamp = 0x00L;//时间戳

    private static PacketFactory instance = new PacketFactory();

    public static PacketFactory getInstance() {
        return instance;
    }

    /**
     * 根据命令类型构造包
     */
    public PacketEncoder createEncoder(int command) {
        PacketBuilder builder = null;
        // Unknown codes yield null, so callers must check the result.
        CommandType cmd = CommandType.fromCode(command);
        if (cmd != null) {
            switch (cmd) {
                // Each call returns a new builder, since builders keep per-packet state.
                case DFU_BEGIN:
                    builder = new DfuPacketBuilder();
                    break;
                case DFU_DATA:
                    builder = new DfuPacketBuilder();
                    break;
                case DFU_END:
                    builder = new DfuPacketBuilder();
                    break;
                case AUDIO_BEGIN:
                    builder = new AudioPacketBuilder();
                    break;
                case AUDIO_END:
                    builder = new AudioPacketBuilder();
                    break;
                case MIC_PARAM:
                    builder = new AudioPacketBuilder();
                    break;
                case SPK_PARAM:
                    builder = new AudioPacketBuilder();
                    break;
                case MONITOR:
                    builder = new AudioPacketBuilder();
                    break;
                case AGC_PARAM:
                    builder = new AudioPacketBuilder();
                    break;
                case ANS_PARAM:
                    builder = new AudioPacketBuilder();
                    break;
                case EFFECT_PARAM:
                    builder = new AudioPacketBuilder();
                    break;
                case EXTEND_PARAMTERS:
                    builder = new AudioPacketBuilder();
                    break;
                case NTP_SYNC:
                    builder = new NtpPacketBuilder();
                    break;
                case NTP_DELAY_RESP:
                    builder = new NtpPacketBuilder();
                    break;
                case NTP_DELAY_RESP_FINAL:
                    builder = new NtpPacketBuilder();
                    break;
                case SN_AUTH_RESPONSE:
                    builder = new SnAuthPacketBuilder();
                    break;
            }
        }
        return builder;
    }
}
