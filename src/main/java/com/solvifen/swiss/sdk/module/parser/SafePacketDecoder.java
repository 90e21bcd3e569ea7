/*
 * Forwards to a PacketDecoder, or returns null when Checks.isNonNull rejects it.
 */
package com.solvifen.swiss.sdk.module.parser;

import com.solvifen.swiss.sdk.util.Checks;

/**
 * 避免解析源为空
 */

public class SafePacketDecoder implements PacketCodec {

    private PacketCodec decoder;

    public SafePacketDecoder() {
        decoder = new PacketDecoder();
    }

    @Override
    public byte[] decode(byte[] packet) {
        return Checks.isNonNull(decoder) ? decoder.decode(packet) : null;
    }
}
