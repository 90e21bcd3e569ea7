/*
 * Reacts to module connection changes. It stores the flag on the device and resets device info and
 * stream statistics. On connect it posts 30003 after 500 ms, which sends the init command and
 * starts ReadLoop. On disconnect it posts 30000 at once, which runs onDeviceConnected and reports
 * the change to the listener.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.sdk.module.bluetooth.StateListener;

/********************************************************************
 * description：监听连接状态
 ********************************************************************/
class ConnectCallback implements StateListener {
    final DeviceBase device;

    ConnectCallback(DeviceBase serverModule) {
        device = serverModule;
    }

    @Override
    public void onStateChanged(boolean connected) {
        Logger.e("SocketConnect", "connected = " + connected);
        device.connected = connected;
        device.deviceInfo.reset();
        device.statistics.reset();
        if (connected) {
            device.eventHandler.sendEmptyMessageDelayed(30003,
                    500L);
        } else {
            device.eventHandler.sendEmptyMessage(30000);
        }
    }
}
