package com.solvifen.swiss.sdk.module.command;

import com.solvifen.swiss.sdk.core.model.AnsSwitch;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.core.model.DeviceFeature;
import com.solvifen.swiss.sdk.core.model.EffectType;
import com.solvifen.swiss.sdk.core.model.EqParam;
import com.solvifen.swiss.sdk.core.model.PresetType;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * SDK parameter keys (as DefaultDevice.setParam and the DFU tasks send them) to headset commands
 * and sub-codes; the frame itself comes from the builder PacketFactory picks for the command.
 * <pre>
 * 0, 1, 2        DFU_BEGIN (length), DFU_DATA (bytes), DFU_END (checksum)
 * 3, 4           AUDIO_BEGIN, AUDIO_END
 * 5              EFFECT_PARAM / REVB_RATIO          reverb level
 * 8, 11          SPK_PARAM / SPK_VOLUME_LEFT, RIGHT  monitor volume in the ear pieces
 * 14             MONITOR                              monitor on/off
 * 15             ANS_PARAM / ANS_ON_OFF               noise suppression level
 * 16             MIC_PARAM / MIC_BOTH_CHANNEL_G       mic gain
 * 17             EFFECT_PARAM / MUSIC_MIXER           music mix (0 or 100)
 * 0x12 - 0x15    EXTEND_PARAMTERS / LED_PATTERN       LED mode (key - 0x12)
 * 22, 24, 25     NTP_SYNC, NTP_DELAY_RESP, NTP_DELAY_RESP_FINAL
 * 26             EFFECT_PARAM / SOUND_EFFECT          voice changer
 * 27             SN_AUTH_RESPONSE (bytes)
 * 50             MIC_PARAM / SYS_PRESET_EQ            timbre
 * 51             SPK_PARAM / SYS_PRESET_EQ            sound mode
 * 99             MIC_PARAM / MIC_SPK_ACTIVEBITMAP     work mode
 * 100            EFFECT_PARAM / MUSIC_DEVOCAL         auto devocal
 * 101            EFFECT_PARAM / DSP_SIGFLOW_BITMAP    scene preset
 * </pre>
 */
public class DefaultCommandFactory implements CommandFactory {

    @Override
    public <T> byte[] createCommand(int key, T param) {
        // Any param that is not an Integer, null included, gives value 0. Only a byte[] param
        // fills data.
        int value = param instanceof Integer ? (Integer) param : 0;
        byte[] data = param instanceof byte[] ? (byte[]) param : null;
        CommandType command;
        // Commands with no sub-code send 0.
        int sub = 0;
        switch (key) {
            // DFU begin and end take an Integer (length, checksum); DFU data takes a byte[].
            case 0:
                command = CommandType.DFU_BEGIN;
                break;
            case 1:
                command = CommandType.DFU_DATA;
                break;
            case 2:
                command = CommandType.DFU_END;
                break;
            case 3:
                command = CommandType.AUDIO_BEGIN;
                break;
            case 4:
                command = CommandType.AUDIO_END;
                break;
            case 5:
                command = CommandType.EFFECT_PARAM;
                sub = EffectType.REVB_RATIO.getValue();
                break;
            // Left and right are separate keys, so setting both ears sends two frames.
            case 8:
                command = CommandType.SPK_PARAM;
                sub = EqParam.SPK_VOLUME_LEFT_CHANNEL.getValue();
                break;
            case 11:
                command = CommandType.SPK_PARAM;
                sub = EqParam.SPK_VOLUME_RIGHT_CHANNEL.getValue();
                break;
            case 14:
                command = CommandType.MONITOR;
                break;
            case 15:
                command = CommandType.ANS_PARAM;
                sub = AnsSwitch.ANS_ON_OFF.getValue();
                break;
            case 16:
                command = CommandType.MIC_PARAM;
                sub = PresetType.MIC_BOTH_CHANNEL_G.getValue();
                break;
            case 17:
                command = CommandType.EFFECT_PARAM;
                sub = EffectType.MUSIC_MIXER.getValue();
                break;
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
                command = CommandType.EXTEND_PARAMTERS;
                sub = DeviceFeature.LED_PATTERN.getValue();
                // The LED mode comes from the key, offset by the command's own value; any Integer
                // passed as param is ignored.
                value = key - CommandType.EXTEND_PARAMTERS.getValue();
                break;
            case 22:
                command = CommandType.NTP_SYNC;
                break;
            case 24:
                command = CommandType.NTP_DELAY_RESP;
                break;
            case 25:
                command = CommandType.NTP_DELAY_RESP_FINAL;
                break;
            case 26:
                command = CommandType.EFFECT_PARAM;
                sub = EffectType.SOUND_EFFECT.getValue();
                break;
            // The serial-number answer must be passed as a byte[], or data stays null.
            case 27:
                command = CommandType.SN_AUTH_RESPONSE;
                break;
            case 50:
                command = CommandType.MIC_PARAM;
                sub = PresetType.SYS_PRESET_EQ.getValue();
                break;
            case 51:
                command = CommandType.SPK_PARAM;
                sub = EqParam.SYS_PRESET_EQ.getValue();
                break;
            case 99:
                command = CommandType.MIC_PARAM;
                sub = PresetType.MIC_SPK_ACTIVEBITMAP.getValue();
                break;
            case 100:
                command = CommandType.EFFECT_PARAM;
                sub = EffectType.MUSIC_DEVOCAL.getValue();
                break;
            case 101:
                command = CommandType.EFFECT_PARAM;
                sub = EffectType.DSP_SIGFLOW_BITMAP.getValue();
                break;
            // Any key not listed, such as 6, 7 or 23, is unknown and gives no frame.
            default:
                return null;
        }
        // The builder is chosen by command id. If there is none for this command, the result is
        // null, the same as for an unknown key.
        PacketEncoder encoder = PacketFactory.getInstance().createEncoder(command.getValue());
        // Value and data both go in; the builder decides which one it writes.
        return encoder != null ? encoder.encode(new ModuleCommand(command, sub, value, data)) : null;
    }
}
