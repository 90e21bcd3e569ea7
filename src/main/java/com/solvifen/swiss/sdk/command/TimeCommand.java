/*
 * Builds a six-byte body with a 32-bit big-endian time value after the SHORT_EMPTY_BODY template.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.packet.PacketBuilder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

public class TimeCommand extends PacketBuilder {
    @Override
    public byte[] buildBody(ModuleCommand mc) {
        byte[] data = new byte[6];
        System.arraycopy(SHORT_EMPTY_BODY, 0, data, 0, SHORT_EMPTY_BODY.length);
        long payload = mc.getValue();
        // A value of 0 means the milliseconds elapsed since PacketFactory.timestamp are sent
        // instead. Only the low 32 bits go out, so 5,000,000,000 ms arrives as 705,032,704.
        if (mc.getValue()==0){
            payload = System.currentTimeMillis() - PacketFactory.timestamp;
        }
        data[2] = (byte) ((payload >> 24) & 0xFF);
        data[3] = (byte) ((payload >> 16) & 0xFF);
        data[4] = (byte) ((payload >> 8) & 0xFF);
        data[5] = (byte) (payload & 0xFF);
        return data;
    }
}
