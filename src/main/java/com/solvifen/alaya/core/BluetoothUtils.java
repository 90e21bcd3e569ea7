/*
 * Static helpers that report whether Bluetooth is on and whether a headset is connected, plus a
 * time-based gate for repeated actions. Each Bluetooth query catches any exception from the
 * default adapter, including the NullPointerException on a device with no adapter, and then
 * returns false.
 */
package com.solvifen.alaya.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public class BluetoothUtils {
    private static final String TAG = "BlueToothUtils";
    private static long lastThrottleTime = 0L;

    /**
     * Returns true when fewer than `times` milliseconds have passed since the last call that was
     * let through. A false result records the current time. A gap of zero or less, from the same
     * millisecond or a clock moved back, counts as not throttled and resets the mark.
     */
    public static boolean isThrottled(long times) {
        long time = System.currentTimeMillis();
        long timeD = time - lastThrottleTime;
        if (0 < timeD && timeD < times) {
            return true;
        }
        lastThrottleTime = time;
        return false;
    }


    static public boolean isBluetoothEnabled() {
        boolean state = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            state = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    static public boolean isHeadsetConnected() {
        boolean state = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                // Only the HEADSET profile is checked, and any state other than connected, such as
                // connecting, leaves the result false.
                int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                if (headsetState == BluetoothProfile.STATE_CONNECTED) {
                    state = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

}
