/*
 * Scheduled by HeadsetModule.connect: finds a device through the module's headset, broadcasts an
 * app-connect intent, then opens the socket. If no device is found, nothing happens.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.sdk.util.SdkIntents;

class ConnectTask implements Runnable {

	final HeadsetModule module;

	ConnectTask(HeadsetModule headsetModule) {
		this.module = headsetModule;
	}

	@Override
	public void run() {
		BluetoothDevice device = this.module.transport.findDevice(this.module.headset);
		if (device != null) {
			SdkIntents.broadcastAppConnect();
			this.module.transport.connectSocket(device);
		}

	}
}
