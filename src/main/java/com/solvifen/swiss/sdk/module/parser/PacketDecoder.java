package com.solvifen.swiss.sdk.module.parser;

import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * 解析数据包并交给对应的处理器
 */

public class PacketDecoder implements PacketCodec {

    private PacketParser parser;

    public PacketDecoder() {
        parser = new PacketParser();
    }

    @Override
    public byte[] decode(byte[] packet) {
        // Too short to carry the channel byte: rejected, as the parser rejects short packets.
        if (packet == null || packet.length < 6) return null;
        // The channel is stored before parsing, so it changes even for packets the parser then
        // rejects.
        PacketFactory.channel = packet[5] & 0xff;
        if (parser != null) {
            FrameInfo frame = parser.parsePacket(packet);
            if (frame != null) {
                return parser.decodeFrame(packet, frame);
            }
        }
        return null;
    }
}
