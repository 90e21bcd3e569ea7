/*
 * Receives headset connection changes along with the current headset proxy, which may be null.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

import android.bluetooth.BluetoothHeadset;

public interface HeadsetListener {
    void onHeadsetState(boolean isConnected, BluetoothHeadset headset);
}
