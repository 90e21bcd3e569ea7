/*
 * Contract for a codec: configure type and frame length, set lengths, decode, release.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecType;

/**
 * 规定解码器的行为
 */

public interface AudioCodec {

	void configure(CodecType type, int frameLength);

	byte[] decode(byte[] buffer);

	void init(int inputLength, int outputLength);

	void release();
}
