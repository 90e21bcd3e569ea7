/*
 * Turns a device response into a battery level from 0 to 100. The unsigned field at offsets 27 to
 * 28 is clamped below 3400 to 0 and above 4250 to 100, and scaled linearly in between. Message
 * 30001, with the level in arg1, is posted only for a positive level that differs from the static
 * HandlerFactory.lastBatteryLevel, which every qualifying response updates.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.HandlerFactory;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

/**
 * From device response to get "battery level", broadcast it to you app.
 */
public class BatteryLevelHandler implements ResponseHandler {

    private Handler handler;

    public BatteryLevelHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo parse) {
        // Frames whose parsed length is under 18 are ignored.
        if (parse.length >= 18) {
            int level = 0;
            int percentage = ByteUtil.readUnsignedInt(packet, 27, 28);
            if (percentage < 3400) {
                level = 0;
            } else if (percentage > 4250) {
                level = 100;
            } else {
                // Example: 3825 gives 100 × 425 / 850 = 50. Integer division truncates, so 3408
                // gives 0 and is not posted.
                percentage = 100 * (percentage - 3400) / 850;
                level = (int) (percentage * 1.0f);
            }
            if (level > 0 && HandlerFactory.lastBatteryLevel != level) {
                Message message = Message.obtain();
                message.arg1 = level;
                message.what = 30001;
                handler.sendMessage(message);
            }
            HandlerFactory.lastBatteryLevel = level;
        }
        // Returns null for every packet, so nothing is sent back.
        return null;
    }
}
