/*
 * Turns a headset event, taken from the frame's sub-code rather than from the packet bytes, into a
 * message for the Handler. Button press and release share code 30014 with a true/false flag. The
 * record button sends the empty message 30002, jack events share 30010, and EXT_KMIKE events share
 * 30011.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.core.model.HeadsetEvent;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

public class HeadsetEventHandler implements ResponseHandler {

    private Handler handler;

    public HeadsetEventHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        HeadsetEvent event = HeadsetEvent.fromValue(frameInfo.subCode);
        // Built before the switch but sent only by branches that set what; RECORD_BUTTON and
        // unlisted events leave it unused.
        Message msg = new Message();

        // If fromValue returns null, this switch throws NullPointerException.
        switch (event) {
            case BUTTON_PRESSED:
                msg.what = 30014;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case BUTTON_RELEASE:
                msg.what = 30014;
                msg.obj = false;
                handler.sendMessage(msg);
                break;

            case RECORD_BUTTON:
                handler.sendEmptyMessage(30002);
                break;
            // CTIA and OMTP inserts both report true, so a receiver cannot tell the two apart;
            // 3-pin and unplugged both report false.
            case JACK_CTIA_INSERT:
                msg.what = 30010;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case JACK_OMTP_INSERT:
                msg.what = 30010;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case JACK_3PIN_INSERT:
                msg.what = 30010;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
            case JACK_UNPLUGGED:
                msg.what = 30010;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
            case EXT_KMIKE_PLUGGED:
                msg.what = 30011;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case EXT_KMIKE_UNPLUGGED:
                msg.what = 30011;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
             // Any other event posts nothing.
             default:
                break;
        }

        return null;
    }
}
