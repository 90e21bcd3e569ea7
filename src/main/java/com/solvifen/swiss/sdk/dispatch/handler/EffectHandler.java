/*
 * Reads effect-parameter fields from a frame and posts them as messages to the Handler. The
 * sound-effect and reverb values are sent only when their type code at offset 37 or 19 matches.
 * The byte at offset 34 is always sent, followed by a true/false flag derived from it.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.settings.SwitchState;
import com.solvifen.swiss.sdk.core.model.EffectType;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

import java.util.Arrays;

public class EffectHandler implements ResponseHandler {

    private Handler handler;

    public EffectHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        // readUnsignedInt returns 0 when the range runs past the packet, so a packet shorter than
        // 41 bytes reads 0 here.
        if (ByteUtil.readUnsignedInt(packet, 37, 38) == EffectType.SOUND_EFFECT.getValue()) {
            Message msg = new Message();
            msg.what = 30005;
            msg.obj = ByteUtil.readUnsignedInt(packet, 39, 40);
            handler.sendMessage(msg);
        }

        if (ByteUtil.readUnsignedInt(packet, 19, 20) == EffectType.REVB_RATIO.getValue()) {
            Message msg = new Message();
            msg.what = 30006;
            msg.obj = ByteUtil.readUnsignedInt(packet, 21, 22);
            handler.sendMessage(msg);
        }

        Message msg = new Message();
        // Copies a single byte, so the value is 0 to 255. A 34-byte packet reads 0 because the
        // copy is padded, and a shorter packet makes copyOfRange throw.
        int omtpInfo = ByteUtil.readUnsignedInt(Arrays.copyOfRange(packet, 34, 35), 0, 0);
        msg.what = 30009;
        msg.obj = omtpInfo;
        handler.sendMessage(msg);

        Message msg2 = new Message();
        // Keeps bits 6 and 7 of the byte: 0xC0 gives 3 and 0x40 gives 1, and the result is
        // compared with SwitchState.OPEN.
        byte isMic = (byte) ((omtpInfo >> 6) & 0xFF);
        msg2.what = 30008;
        if (isMic == SwitchState.OPEN.getValue()) {
            msg2.obj = true;
        } else {
            msg2.obj = false;
        }
        handler.sendMessage(msg2);

        // Returns null because the results travel only as messages.
        return null;
    }
}
