/*
 * Contract for a Bluetooth headset link: delayed connect, framed reads, writes, close and state
 * reporting.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothHeadset;

/**
 * 规定蓝牙通信应该有哪些行为
 */

public interface HeadsetTransport {

    byte[] readPacket();

    void connect(BluetoothHeadset headset, long delay);

    void setListener(StateListener listener);

    void write(byte[] data);

    void close();
}
