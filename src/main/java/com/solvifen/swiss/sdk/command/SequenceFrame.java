/*
 * Encodes a nine-byte frame with no body: a copied header, the frame length, a rolling sequence
 * number, the channel and a closing checksum.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

public class SequenceFrame implements PacketEncoder {
    @Override
    public byte[] encode(ModuleCommand mc) {
        byte[] data = new byte[9];
        System.arraycopy(FRAME_HEADER_TEMPLATE, 0, data, 0, FRAME_HEADER_TEMPLATE.length);
        // The length byte is 9, the size of the whole frame.
        data[3] = (byte) data.length;
        // The counter is static state shared through PacketFactory. It wraps to 0 once it passes
        // 255, so the sent byte runs 0 through 255 and then starts again.
        if (PacketFactory.sequence > 255) {
            PacketFactory.sequence = 0;
        }
        data[5] = (byte) (PacketFactory.sequence++ & 0xff);
        data[6] = (byte) (PacketFactory.channel & 0xff);
        data[7] = 0;
        // The checksum is written last, after every other byte is set.
        data[8] = ByteUtil.negatedChecksum(data, 8);
        return data;
    }
}
