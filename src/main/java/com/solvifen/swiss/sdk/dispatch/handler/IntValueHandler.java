/*
 * Reads a 4-byte big-endian value at offsets 17 to 20 and passes it to the timestamp listener when
 * one is set. It always returns null.
 */
package com.solvifen.swiss.sdk.dispatch.handler;

import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;
import com.solvifen.swiss.sdk.module.parser.TimestampListener;

public class IntValueHandler implements ResponseHandler {

    private TimestampListener intListener;

    public IntValueHandler(TimestampListener intListener) {
        this.intListener = intListener;
    }

    @Override
    public byte[] handle(byte[] packet, FrameInfo frameInfo) {

        // Bytes FF FF FF FF become -1 after the cast to int, and a packet shorter than 21 bytes
        // gives 0.
        int value = ByteUtil.readUnsignedInt(packet, 17, 20);
        if (intListener != null)
            intListener.onTimestamp(value);

        return null;
    }
}
