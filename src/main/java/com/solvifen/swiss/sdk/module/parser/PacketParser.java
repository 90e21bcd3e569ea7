/*
 * Validates a raw frame and routes it to a response handler. parsePacket reads the frame and
 * payload lengths, checks bounds and a checksum, and puts the command type and sub-code into a
 * FrameInfo. decodeFrame then stores byte 5 in PacketFactory.channel and hands the packet to the
 * handler HandlerFactory creates for that type.
 */
package com.solvifen.swiss.sdk.module.parser;

import com.solvifen.swiss.util.SwissUtils;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.FrameInfo;
import com.solvifen.swiss.sdk.dispatch.HandlerFactory;
import com.solvifen.swiss.sdk.dispatch.ResponseHandler;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * 解析器，由 PacketDecoder 使用
 */

public class PacketParser {

    private static final int MIN_PACKET_LENGTH = 21;

    protected byte[] decodeFrame(byte[] packet, FrameInfo frame) {
        PacketFactory.channel = packet[5] & 0xff;
        byte[] tran = null;
        // Returns null when the frame is invalid, has no type, or has no handler.
        if (frame.valid && frame.type != null) {
            ResponseHandler handler = HandlerFactory.getInstance().createHandler(frame.type);
            if (handler != null) {
                tran = handler.handle(packet, frame);
            }
        }

        return tran;
    }

    protected final FrameInfo parsePacket(final byte[] packet) {
        FrameInfo frame = new FrameInfo();
        // Packets are rejected before any field is read; the highest offset read is 20.
        if (packet == null || packet.length < MIN_PACKET_LENGTH) {
            frame.valid = false;
            Logger.e("packet too short");
            return frame;
        }
        frame.frameLength = ByteUtil.readUnsignedInt(packet, 2, 3);
        frame.length = ByteUtil.readUnsignedInt(packet, 13, 14);
        // With a payload length of 0, the bounds and checksum checks are skipped, and valid keeps
        // FrameInfo's initial value.
        if (frame.length > 0) {
            if (frame.frameLength < 1 || frame.frameLength > packet.length) {
                frame.valid = false;
                SwissUtils.logHexAll("parsePacket", packet);
                Logger.e("frameData length mismatch");

                return frame;
            }
            // Keeping frameLength between 1 and packet.length keeps the checksum byte in range.
            // For example, with frameLength 21 the range starting at byte 9 is compared against
            // packet[20].
            frame.valid = ByteUtil.verifyChecksum(packet, 9,
                    frame.frameLength - 1, packet[frame.frameLength - 1]);

            if (!frame.valid) {
                SwissUtils.logHexAll("parsePacket", packet);
                Logger.e("frameData check fail");

                return frame;
            }
        }
        frame.type = CommandType.fromValue(ByteUtil.readUnsignedInt(packet, 15, 16));
        frame.subCode = ByteUtil.readUnsignedInt(packet, 19, 20);

        return frame;
    }
}
