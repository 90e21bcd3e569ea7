/*
 * Declares the encode contract and the shared template and empty-body byte arrays. PacketBuilder
 * copies the headers into fresh arrays rather than writing into the templates.
 */
package com.solvifen.swiss.sdk.packet;

import com.solvifen.swiss.sdk.module.command.ModuleCommand;

public interface PacketEncoder {

    byte[] FRAME_HEADER_TEMPLATE = new byte[]{(byte) 0xFF, 0x5a, 0x00, 0x16, 0x40, 0x00, 0x00, 0x02, 0x00};
    byte[] EXT_HEADER_TEMPLATE = new byte[]{0x00, 0x00, 'S', 'S', 0x00, 0x0C, 0x00, 0x00};

    byte[] SHORT_EMPTY_BODY = new byte[]{0x00, 0x06, 0x00, 0x00, 0x00, 0x00};
    byte[] LONG_EMPTY_BODY = new byte[]{0x00, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * 对外输出，构造完整数据体
     */
    byte[] encode(ModuleCommand request);
}
