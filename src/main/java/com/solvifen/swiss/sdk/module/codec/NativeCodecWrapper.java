/*
 * Wraps the native codec and the shared JitterProvider. decode reinitialises the native codec for
 * the CodecType matched by each buffer's leading bytes, then decodes it. encode runs the native
 * transform with the lengths set by init. release tears down both the native codec and the jitter
 * buffer.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.jni.JitterProvider;
import com.solvifen.swiss.sdk.core.config.SdkConfig;

/**
 * 封装 so 库的编解码操作
 */

public class NativeCodecWrapper {

	private com.solvifen.swiss.jni.AudioCodec nativeCodec;

	private int channelCount;

	private int frameLength;

	private int inputLength, outputLength;

	public NativeCodecWrapper() {
		channelCount = 1;
		inputLength = SdkConfig.INPUT_LENGTH;
		outputLength = SdkConfig.OUTPUT_LENGTH;
		frameLength = 512;
		nativeCodec = new com.solvifen.swiss.jni.NativeCoreImpl();
	}


	protected void configure(CodecType type, int frameLength) {
		this.frameLength = frameLength;
		// initCodec always gets the SdkConfig lengths, not the ones set by init. The jitter buffer
		// is created only when initCodec reports success.
		if (nativeCodec != null && nativeCodec.initCodec(type, SdkConfig.INPUT_LENGTH,
				SdkConfig.OUTPUT_LENGTH, SdkConfig.CODEC_OPTION, frameLength, channelCount)) {
			JitterProvider.getInstance().createBuffer(type);
		}
	}

	protected byte[] decode(byte[] buffer) {
		// Every call reconfigures the native codec. If none of the first three marker pairs match,
		// buffer[2] is read, so such buffers need at least three bytes.
		if ((buffer[0] & 0xFF) == 0x9C && (buffer[1] & 0xFF) == 0xBD) {
			configure(CodecType.SBC, frameLength);
		} else if ((buffer[0] & 0xFF) == 0x9E && (buffer[1] & 0xFF) == 0x92) {
			configure(CodecType.QCELT, frameLength);
		} else if ((buffer[0] & 0xFF) == 0x9D && (buffer[1] & 0xFF) == 0x97) {
			configure(CodecType.OPUS, frameLength);
		} else if ((buffer[1] & 0xFF) == 0xBD && (buffer[2] & 0xFF) == 0x37) {
			// Rewrites the caller's array in place, so the native decoder sees byte 0 as 0x9C.
			buffer[0] = (byte) 0x9C;
			configure(CodecType.SBC, frameLength);

			Logger.i("decode", "MODIFY [0]");
		} else {
			configure(CodecType.OPUS, frameLength);
		}

		return nativeCodec != null ? nativeCodec.decode(buffer) : null;
	}

	protected byte[] encode(byte[] data) {
		return nativeCodec != null && data != null && data.length > 0 ? nativeCodec
				.transform(data, inputLength, outputLength) : null;
	}

	protected void init(int inputLength, int outputLength) {
		Logger.i("CodecFactory", "init");
		// Zero or negative values keep the current length.
		if (inputLength > 0) {
			this.inputLength = inputLength;
		}
		if (outputLength > 0) {
			this.outputLength = outputLength;
		}
	}

	protected void release() {
		if (nativeCodec != null) {
			nativeCodec.open();
			nativeCodec.close();
		}

		JitterProvider.getInstance().release();
	}
}
