package com.solvifen.swiss.sdk.device;

/**
 * Lets an AssetPlayer set DefaultDevice.muted, which is package-private.
 */
class MuteCallback implements ConnectionListener {

    final DefaultDevice device;

    MuteCallback(DefaultDevice device) {
        this.device = device;
    }

    @Override
    public void onConnectionChanged(boolean muted) {
        device.muted = muted;
    }
}
