/*
 * Posts the timbre setting to the Handler when the frame's sub-code is the system preset EQ and
 * the 2-byte selector at offset 19 equals 3. The 2-byte value at offset 21 becomes a Timbre, sent
 * as message 30015, and other frames post nothing.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.settings.Timbre;
import com.solvifen.swiss.sdk.core.model.PresetType;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

public class EqPresetHandler implements ResponseHandler {

    private Handler handler;

    public EqPresetHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        PresetType type = PresetType.fromValue(frameInfo.subCode);
        int selector = ByteUtil.readUnsignedInt(packet, 19, 20);
        // Both conditions must hold; a packet too short to read offset 20 gives a selector of 0
        // and is skipped.
        if (type == PresetType.SYS_PRESET_EQ && selector == 3) {
            int value = ByteUtil.readUnsignedInt(packet, 21, 22);
            Timbre timbre = Timbre.fromValue(value);

            Message message = new Message();
            message.what = 30015;
            message.obj = timbre;
            handler.sendMessage(message);
        }

        return null;
    }
}
