/*
 * Maps a numeric command to a new encoder. The value goes through CommandType.fromValue, and the
 * matching constant picks one of four builder classes. The three DFU types use OtaCommand; the
 * audio begin and end types and seven parameter types use RangeCommand; the three NTP types use
 * TimeCommand; and SN_AUTH_RESPONSE uses AuthCommand. Any other value yields null. The public
 * static fields are process-wide framing state that PacketBuilder reads and advances.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.command.RangeCommand;
import com.solvifen.swiss.sdk.command.OtaCommand;
import com.solvifen.swiss.sdk.command.TimeCommand;
import com.solvifen.swiss.sdk.command.AuthCommand;
import com.solvifen.swiss.sdk.core.model.CommandType;

public class PacketFactory {

    /**
     * PacketBuilder increments this after each frame header and resets it to 0 once it passes 255.
     */
    public static int sequence = 0x00;//序列号
    /**
     * PacketBuilder writes the low byte of this into every frame header.
     */
    public static int channel = 0x00;//channel
    public static long timestamp = 0x00L;//时间戳

    /**
     * Created eagerly; it has no instance state, so sharing it carries nothing between calls.
     */
    private static PacketFactory instance = new PacketFactory();

    public static PacketFactory getInstance() {
        return instance;
    }

    /**
     * 根据命令类型构造包
     */
    public PacketEncoder createEncoder(int command) {
        // builder stays null when cmd is null or no case matches, so callers must check the
        // result.
        PacketBuilder builder = null;
        CommandType cmd = CommandType.fromValue(command);
        if (cmd != null) {
            // Each call returns a new builder, so per-encode fields never carry over between
            // commands created here.
            switch (cmd) {
                case DFU_BEGIN:
                    builder = new OtaCommand();
                    break;
                case DFU_DATA:
                    builder = new OtaCommand();
                    break;
                case DFU_END:
                    builder = new OtaCommand();
                    break;
                case AUDIO_BEGIN:
                    builder = new RangeCommand();
                    break;
                case AUDIO_END:
                    builder = new RangeCommand();
                    break;
                case MIC_PARAM:
                    builder = new RangeCommand();
                    break;
                case SPK_PARAM:
                    builder = new RangeCommand();
                    break;
                case MONITOR:
                    builder = new RangeCommand();
                    break;
                case AGC_PARAM:
                    builder = new RangeCommand();
                    break;
                case ANS_PARAM:
                    builder = new RangeCommand();
                    break;
                case EFFECT_PARAM:
                    builder = new RangeCommand();
                    break;
                case EXTEND_PARAMTERS:
                    builder = new RangeCommand();
                    break;
                case NTP_SYNC:
                    builder = new TimeCommand();
                    break;
                case NTP_DELAY_RESP:
                    builder = new TimeCommand();
                    break;
                case NTP_DELAY_RESP_FINAL:
                    builder = new TimeCommand();
                    break;
                case SN_AUTH_RESPONSE:
                    builder = new AuthCommand();
                    break;
            }
        }
        return builder;
    }
}
