/*
 * Tracks headset availability and reports it to a single HeadsetListener. start registers a
 * broadcast receiver for adapter, A2DP and cross-app events, then requests the headset profile
 * proxy. HeadsetProfileListener stores that proxy in headset, and HeadsetStateReceiver calls
 * notifyState. disconnectedByOther is shared with the receiver, which sets it; it is cleared here
 * when a connection is reported.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;

import com.solvifen.swiss.api.exception.SdkException;
import com.solvifen.swiss.sdk.SDKHelper;

public class HeadsetDetector {

    final String TAG = HeadsetDetector.class.getSimpleName();
    BluetoothHeadset headset;
    private BluetoothAdapter adapter;
    private HeadsetProfileListener profileListener;
    private HeadsetStateReceiver stateReceiver;
    private HeadsetListener listener;

    final void notifyState(boolean isConnected) {

        // A connection counts only once the profile proxy has arrived. Before that, connected
        // events are reported as disconnected.
        isConnected = isConnected && headset != null;

        // Without a listener the event is dropped and disconnectedByOther stays as it was.
        if (listener != null) {
            listener.onHeadsetState(isConnected, headset);

            //恢复被其他app断开
            if (isConnected) {
                disconnectedByOther = false;
            }
        }
    }

    private void queryHeadsetProfile() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new SdkException(10002,
                    "Device does not support Bluetooth");
        }

        profileListener = new HeadsetProfileListener(this);
        adapter.getProfileProxy(SDKHelper.getContext(), profileListener, BluetoothProfile.HEADSET);
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("action_swiss_other_app_connect");
        stateReceiver = new HeadsetStateReceiver(this);
        SDKHelper.getContext().registerReceiver(stateReceiver, filter);
    }


    /**
     * 是否被其他app连接断开
     */
    boolean disconnectedByOther = false;


    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    public void start() {
        // The receiver is registered before the profile query, so it is already in place if the
        // query throws SdkException for a missing adapter.
        registerStateReceiver();
        queryHeadsetProfile();
    }
}
