/*
 * Forwards both listener and start calls to a HeadsetDetector it creates at construction, skipping
 * them if that field is null.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

public class DefaultBluetoothSource implements BluetoothSource {
    private HeadsetDetector detector = new HeadsetDetector();

    @Override
    public void setListener(HeadsetListener listener) {
        if (detector != null) {
            detector.setListener(listener);
        }
    }

    @Override
    public void start() {
        if (detector != null) {
            detector.start();
        }
    }
}
