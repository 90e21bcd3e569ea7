/*
 * Runs on the thread from DeviceBase.startReadThread and calls the module's readProcessed while
 * the device stays connected. When not recording it reads every 30 ms. While recording it reads
 * without pausing if JitterProvider reports enabled, and otherwise only sleeps.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.jni.JitterProvider;

/********************************************************************
 * description：读数据线程
 ********************************************************************/

/**
 * Reads data from the module while the device is connected.
 */
class ReadLoop implements Runnable {
    final DeviceBase device;

    ReadLoop(DeviceBase deviceBase) {
        device = deviceBase;
    }

    @Override
    public void run() {
        try {
            while (device.connected) {
                if (!device.recording) {
                    if (device.module != null) {
                        device.module.readProcessed();
                    }
                    Thread.sleep(30);
                } else if (JitterProvider.getInstance().isEnabled()) {
                    if (device.module != null) {
                        device.module.readProcessed();
                    }
                } else {
                    Thread.sleep(30);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop; only a new startReadThread call starts reading again.
            e.printStackTrace();
        }
    }
}
