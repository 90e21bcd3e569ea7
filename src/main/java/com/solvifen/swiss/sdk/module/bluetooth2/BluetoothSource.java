/*
 * Contract for a headset event source: a listener setter and a start call.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

public interface BluetoothSource {
    void setListener(HeadsetListener listener);
    void start();
}
