/*
 * Builds one wire packet per encode call. A subclass supplies the body; encode then derives two
 * length fields and copies the 8-byte extension-header and 9-byte frame-header templates. It fills
 * in the lengths, command id, sequence and channel, and finally writes checksums. The sequence and
 * channel come from static fields on PacketFactory, so every builder shares one sequence counter.
 * Per-call results sit in instance fields, so an instance keeps the state of its last encode.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.module.command.ModuleCommand;
import com.solvifen.swiss.sdk.util.ByteUtil;

public abstract class PacketBuilder implements PacketEncoder {

    private byte[] frameHeader;
    private byte[] extHeader;
    //写入扩展头的长度字段
    private int payloadSize = -1;
    //整包长度，写入帧头
    private int totalSize = -1;
    private byte[] payload;

    /**
     * 构建扩展头
     */
    private void buildExtHeader(int command) {
        extHeader = new byte[8];
        System.arraycopy(PacketEncoder.EXT_HEADER_TEMPLATE, 0, extHeader, 0, PacketEncoder.EXT_HEADER_TEMPLATE.length);
        if (payloadSize > 0) {
            // Only the low byte of payloadSize is stored; for a 6-byte body, 12 is written here.
            extHeader[5] = (byte) (payloadSize & 0xFF);
        }
        // Only the low 8 bits of the command id fit, so ids above 255 are truncated.
        extHeader[7] = (byte) (command & 0xFF);
    }

    /**
     * 构建帧头
     */
    private void buildFrameHeader() {
        frameHeader = new byte[9];
        System.arraycopy(PacketEncoder.FRAME_HEADER_TEMPLATE, 0, frameHeader, 0, PacketEncoder.FRAME_HEADER_TEMPLATE.length);
        if (totalSize > 0) {
            // The byte cast keeps only the low 8 bits of totalSize; for a 6-byte body, 24 (0x18)
            // is stored.
            frameHeader[3] = (byte) totalSize;
        }
        // The sequence runs from 0 to 255. Writing 255 leaves the counter at 256, and the next
        // build resets it and writes 0.
        if (PacketFactory.sequence > 255) {
            PacketFactory.sequence = 0;
        }
        frameHeader[5] = (byte) (PacketFactory.sequence++ & 0xFF);
        // The header checksum is computed after the sequence and channel are placed, so it
        // reflects both.
        frameHeader[6] = (byte) (PacketFactory.channel & 0xFF);
        //SUM
        frameHeader[frameHeader.length - 1] = ByteUtil.negatedChecksum(frameHeader, 8);
    }

    /**
     * 构建数据体
     */
    public abstract byte[] buildBody(ModuleCommand request);


    /**
     * 构建数据包，包含头、校验、结束
     */
    @Override
    public byte[] encode(ModuleCommand request) {
        byte[] packet = null;
        payload = buildBody(request);
        // A null body yields a null packet and consumes no sequence number.
        if (payload != null) {
            // For a 6-byte body: 6 + 8 - 2 = 12.
            payloadSize = payload.length + PacketEncoder.EXT_HEADER_TEMPLATE.length - 2;
            // totalSize is the 9-byte frame header, the 8-byte extension header, the body and one
            // checksum byte. For a 6-byte body: 12 + 11 + 1 = 24.
            totalSize = payloadSize + 11 + 1;
            // Both length fields must be set before the headers are built, because each builder
            // reads them.
            buildExtHeader(request.getCommandId());
            buildFrameHeader();
            if (frameHeader != null && extHeader != null) {
                packet = new byte[totalSize];
                System.arraycopy(frameHeader, 0, packet, 0, frameHeader.length);
                System.arraycopy(extHeader, 0, packet, frameHeader.length, extHeader.length);
                // The packet checksum is then computed over the range from the end of the frame
                // header to the last index, and stored in the final byte.
                System.arraycopy(payload, 0, packet, frameHeader.length + extHeader.length, payload.length);
                //和校验
                packet[packet.length - 1] = ByteUtil.negatedRangeChecksum(packet, frameHeader.length, packet.length - 1);
            }
        }
        return packet;
    }

}
