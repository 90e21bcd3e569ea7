/*
 * Reports the device's preset EQ as a SoundMode. It acts only when the sub-code maps to
 * EqParam.SYS_PRESET_EQ and the length field at offsets 19 to 20 equals 3. It then reads the value
 * at 21 to 22, converts it with SoundMode.fromValue and posts message 30016, which StateHandler
 * passes to MixListener.onSoundModeChanged. Other responses are ignored, and null is always
 * returned.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.sdk.core.model.EqParam;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

/**
 * From device response to get "Preset EQ", broadcast it to you app.
 */
public class PresetEqHandler implements ResponseHandler {
    private Handler handler;

    public PresetEqHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo parse) {
        EqParam param = EqParam.fromValue(parse.subCode);
        int preDataLen = ByteUtil.readUnsignedInt(packet, 19, 20);
        if (param == EqParam.SYS_PRESET_EQ && preDataLen == 3) {
            int presetEQ = ByteUtil.readUnsignedInt(packet, 21, 22);
            SoundMode soundMode = SoundMode.fromValue(presetEQ);
            Message msg = new Message();
            // preset EQ event
            msg.what = 30016;
            msg.obj = soundMode;
            handler.sendMessage(msg);
        }
        return null;
    }
}
