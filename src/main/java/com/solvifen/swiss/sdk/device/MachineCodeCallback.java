/*
 * Receives the server's answer to the serial check that StateHandler starts on message 30007. When
 * authorised with a non-empty code, it sends the code's bytes to the device as parameter 27
 * through notifyModule; any other answer is ignored.
 */
package com.solvifen.swiss.sdk.device;

import android.text.TextUtils;

import com.solvifen.swiss.api.listener.AuthListener;

/**
 * Writes the authorization code to the device once authorized.
 */
class MachineCodeCallback implements AuthListener {
    final StateHandler owner;

    MachineCodeCallback(StateHandler handler) {
        owner = handler;
    }

    @Override
    public void onAuthResult(boolean isAuthorize, String serial, String authCode) {
        if (isAuthorize) {
            if (!TextUtils.isEmpty(authCode)) {
                owner.device.notifyModule(27, authCode.getBytes());
            }
        }
    }
}
