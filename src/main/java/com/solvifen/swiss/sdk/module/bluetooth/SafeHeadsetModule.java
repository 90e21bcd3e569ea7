/*
 * Null-guarding wrapper that forwards every HeadsetTransport call to a HeadsetModule it creates
 * itself. Each call first asks Checks.isNonNull about the delegate. When that check fails,
 * readPacket returns null and the other calls do nothing.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.util.Checks;

/**
 * 避免源为空
 */

public class SafeHeadsetModule implements HeadsetTransport {

	private HeadsetTransport delegate = new HeadsetModule();

	@Override
	public byte[] readPacket() {
		return Checks.isNonNull(delegate) ? delegate.readPacket() : null;
	}

	@Override
	public void connect(BluetoothHeadset headset, long delay) {
		if (Checks.isNonNull(delegate)) {
			delegate.connect(headset, delay);
		}
	}

	@Override
	public void setListener(final StateListener listener) {
		if (Checks.isNonNull(delegate)) {
			delegate.setListener(listener);
		}

	}

	@Override
	public void write(final byte[] data) {
		if (Checks.isNonNull(delegate)) {
			delegate.write(data);
		}
	}

	@Override
	public void close() {
		if (Checks.isNonNull(delegate)) {
			delegate.close();
		}
	}
}
