/*
 * Receives the headset profile proxy that HeadsetDetector requested, stores it on the detector and
 * reports a connection.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.solvifen.swiss.util.Logger;

class HeadsetProfileListener implements BluetoothProfile.ServiceListener {
    final HeadsetDetector detector;

    HeadsetProfileListener(HeadsetDetector detector) {
        super();
        this.detector = detector;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Other profiles and a null proxy are ignored, so headset is set only from a HEADSET
        // proxy.
        if (proxy != null && profile == BluetoothProfile.HEADSET) {
            Logger.i(detector.TAG, "onServiceConnected");
            detector.headset = (BluetoothHeadset) proxy;
            detector.notifyState(true);
        }
    }

    /**
     * Nothing happens on disconnect, so the detector keeps the last proxy it was given.
     */
    @Override
    public void onServiceDisconnected(int profile) {

    }
}
