/*
 * Turns one received packet into response bytes, or null.
 */
package com.solvifen.swiss.sdk.module.parser;

/**
 * 数据包解析规定符
 */

public interface PacketCodec {

	byte[] decode(byte[] packet);
}
