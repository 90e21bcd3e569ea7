/*
 * Bridges AudioCodec to NativeCodecWrapper. decode chains the wrapper's native decode with its
 * encode step, so callers receive transformed output. A null or empty decode result becomes null,
 * because encode needs non-empty data.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecType;

/**
 * 解码适配器
 */

public class CodecAdapter implements AudioCodec {

	private NativeCodecWrapper wrapper;

	public CodecAdapter() {
		wrapper = new NativeCodecWrapper();
	}

	@Override
	public void configure(CodecType type, int frameLength) {
		if (wrapper != null) {
			wrapper.configure(type, frameLength);
		}
	}

	@Override
	public byte[] decode(byte[] buffer) {
		return wrapper != null ? wrapper.encode(wrapper.decode(buffer)) : null;
	}

	@Override
	public void init(int inputLength, int outputLength) {
		if (wrapper != null) {
			wrapper.init(inputLength, outputLength);
		}
	}

	@Override
	public void release() {
		if (wrapper != null) {
			wrapper.release();
		}
	}
}
