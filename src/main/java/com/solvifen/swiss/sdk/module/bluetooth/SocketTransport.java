/*
 * Owns one RFCOMM socket and its two streams. findDevice picks a device, connectSocket opens the
 * socket on SdkConfig.SPP_UUID and fetches both streams, readInto and write use those streams, and
 * close releases all three. notifyState is the single place that resets connecting, sets fullRead
 * to the connection state and informs the StateListener. Because of that, true is reported only
 * once both streams exist.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothSocket;

import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.sdk.core.config.SdkConfig;
import com.solvifen.swiss.sdk.core.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙通信流
 */

public class SocketTransport {

	private final String tag = SocketTransport.class.getSimpleName();

	/**
	 * While this is set, connectSocket returns at once instead of opening a second socket.
	 */
	private boolean connecting = false;

	/**
	 * True only while connected. It makes readInto keep reading until the buffer is full.
	 */
	private boolean fullRead = false;


	protected InputStream input;


	protected OutputStream output;

	private StateListener listener;


	private BluetoothSocket socket;


	private void notifyState(boolean connected) {
		this.fullRead = connected;
		this.connecting = false;
		if (listener != null) {
			this.listener.onStateChanged(this.fullRead);
		}
	}

	/**
	 * 寻找已经连接的蓝牙设备
	 */
	private BluetoothDevice findConnectedDevice() {
		// Fallback that uses hidden APIs reached by reflection: first the adapter's connection
		// state, then each bonded device's isConnected. Any failure gives null.
		try {
			Method getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod(
					"getConnectionState", (Class[]) null);

			getConnectionStateMethod.setAccessible(true);
			int state = (int) getConnectionStateMethod.invoke(
					BluetoothAdapter.getDefaultAdapter(), (Object[]) null);

			if (state == BluetoothAdapter.STATE_CONNECTED) {
				Set<BluetoothDevice> devices = BluetoothAdapter
						.getDefaultAdapter().getBondedDevices();
				for (BluetoothDevice device : devices) {
					Method isConnectedMethod = BluetoothDevice.class
							.getDeclaredMethod("isConnected", (Class[]) null);
					getConnectionStateMethod.setAccessible(true);
					boolean isConnected = (boolean) isConnectedMethod.invoke(
							device, (Object[]) null);
					if (isConnected) {
						return device;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * 寻找连接的蓝牙设备
	 */
	protected final BluetoothDevice findDevice(BluetoothHeadset headset) {
		if (headset != null) {
			// Takes the first device the headset reports. A null or empty list falls back to the
			// bonded-device scan.
			List<BluetoothDevice> devices = headset.getConnectedDevices();
			if (devices != null && !devices.isEmpty()) {
				for (BluetoothDevice device : devices) {
					return device;
				}
			} else {
				Logger.i(tag, "getConnectDevice");
				return findConnectedDevice();
			}
		}
		return null;
	}

	/**
	 * 连接到设定的蓝牙设备
	 */
	protected final void connectSocket(BluetoothDevice device) {
		// Skipped when there is no device, a socket is already connected, or a connect is already
		// underway.
		if (device != null && (this.socket == null || !this.socket.isConnected()) && !connecting) {
			this.connecting = true;
			try {
				this.socket = device.createRfcommSocketToServiceRecord(SdkConfig.SPP_UUID);
				Logger.i(tag, "create socket");
				this.socket.connect();
				Logger.i(tag, "socket connect");
			} catch (Exception e) {
				e.printStackTrace();
				// Drops the half-made socket so the next attempt starts fresh. notifyState(false)
				// also clears connecting.
				IoUtil.closeQuietly(this.socket);
				this.socket = null;
				notifyState(false);
				return;
			}
			try {
				this.input = socket.getInputStream();
				this.output = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				close();
				return;
			}
			notifyState(true);
		}
	}

	protected void setListener(StateListener listener) {
		this.listener = listener;
	}

	protected void write(byte[] data) {
		IoUtil.write(output, data);
	}

	/**
	 * Reports false first, even if nothing was ever open. Nulling the fields lets connectSocket
	 * reopen later.
	 */
	protected void close() {
		notifyState(false);
		IoUtil.closeQuietly(socket);
		IoUtil.closeQuietly(input);
		IoUtil.closeQuietly(output);
		socket = null;
		input = null;
		output = null;
	}

	/**
	 * Returns -1 when there is no stream, nothing is waiting, or a read fails. Returns 0 when
	 * start is at or past the end. Otherwise it returns the requested count, buffer.length -
	 * start; for example, a 20-byte buffer read from start 4 returns 16.
	 */
	protected final int readInto(byte[] buffer, int start) {
		try {
			if (input != null && input.available() > 0) {
				int length = buffer.length;
				final int result = length - start;
				if (start < length) {
					do {
						int amount = input.read(buffer, start, length - start);
						if (amount > 0) {
							start += amount;
						}
					} while (fullRead && start < length);
					return result;
				} else {
					return 0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
