/*
 * Turns headset connection events into actions on the owning DefaultModule's transport. A connect
 * event connects with the headset after a 1500 ms delay, and a disconnect resets the module.
 * Events are ignored while the owner has no transport.
 */
package com.solvifen.swiss.sdk.module;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.sdk.module.bluetooth2.HeadsetListener;

class ModuleHeadsetCallback implements HeadsetListener {
    final DefaultModule owner;

    ModuleHeadsetCallback(DefaultModule owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onHeadsetState(boolean isConnected, BluetoothHeadset headset) {
        if (owner.transport != null) {
            if (isConnected) {
                if (owner.transport != null) {
                    owner.transport.connect(headset, 1500L);
                }
            } else {
                owner.reset();
            }
        }
    }
}
