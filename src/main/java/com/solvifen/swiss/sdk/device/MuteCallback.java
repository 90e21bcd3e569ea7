package com.solvifen.swiss.sdk.device;

/**
 * Lets a RequestTask set DefaultDevice.muted, which is package-private.
 */
class MuteCallback implements MuteListener {

    final DefaultDevice device;

    MuteCallback(DefaultDevice device) {
        this.device = device;
    }

    @Override
    public void setMuted(boolean muted) {
        device.muted = muted;
    }
}
