/*
 * Builds a six-byte body after the SHORT_EMPTY_BODY template, holding two 16-bit big-endian
 * fields: extraValue in bytes 2–3 and value in bytes 4–5.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.packet.PacketBuilder;

public class RangeCommand extends PacketBuilder {
    @Override
    public byte[] buildBody(ModuleCommand mc) {
        byte[] data = new byte[6];
        System.arraycopy(SHORT_EMPTY_BODY, 0, data, 0, SHORT_EMPTY_BODY.length);
        //频点
        data[2] = (byte) ((mc.getExtraValue()/256) & 0xFF);
        // With extraValue 1000, byte 2 is 3 (1000/256) and byte 3 is 232 (1000 & 0xFF).
        data[3] = (byte) (mc.getExtraValue() & 0xFF);
        //功率
        data[4] = (byte) ((mc.getValue()/256) & 0xFF);
        data[5] = (byte) (mc.getValue() & 0xFF);
        return data;
    }
}
