/*
 * Answers a delay request by posting the local wall-clock time of receipt to the Handler as
 * message 30013. The packet content is ignored.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;

public class NtpDelayHandler implements ResponseHandler {

    private Handler handler;

    public NtpDelayHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        if (handler != null) {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message m = Message.obtain();
            m.obj = System.currentTimeMillis();
            m.what = 30013;
            handler.sendMessage(m);
        }

        return null;
    }
}
