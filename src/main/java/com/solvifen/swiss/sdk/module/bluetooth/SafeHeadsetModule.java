package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.core.util.ObjectUtil;

/**
 * 避免源为空
 */

public class SafeHeadsetModule implements HeadsetTransport {

	private HeadsetTransport delegate = new HeadsetModule();

	@Override
	public byte[] readPacket() {
		return ObjectUtil.isNonNull(delegate) ? delegate.readPacket() : null;
	}

	@Override
	public void connect(BluetoothHeadset headset, long delay) {
		if (ObjectUtil.isNonNull(delegate)) {
			delegate.connect(headset, delay);
		}
	}

	@Override
	public void setListener(final StateListener listener) {
		if (ObjectUtil.isNonNull(delegate)) {
			delegate.setListener(listener);
		}

	}

	@Override
	public void write(final byte[] data) {
		if (ObjectUtil.isNonNull(delegate)) {
			delegate.write(data);
		}
	}

	@Override
	public void close() {
		if (ObjectUtil.isNonNull(delegate)) {
			delegate.close();
		}
	}
}
