/*
 * Maps Bluetooth broadcasts onto HeadsetDetector.notifyState. Adapter off and A2DP disconnect
 * report false. A2DP connect reports true unless another app has taken the headset. The cross-app
 * action, when it carries a different app key, marks the headset as taken and reports false. The
 * detector's disconnectedByOther flag links these cases, and it is cleared only when notifyState
 * reports a connection, such as from the profile listener.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.util.SdkIntents;

final public class HeadsetStateReceiver extends BroadcastReceiver {
    final HeadsetDetector detector;

    protected HeadsetStateReceiver(HeadsetDetector detector) {
        super();
        this.detector = detector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The MIN_VALUE default means a missing extra never matches STATE_OFF.
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE
                );
                if (BluetoothAdapter.STATE_OFF == newState) {
                    Logger.i(detector.TAG, "STATE OFF");
                    detector.notifyState(false);
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                // A missing extra defaults to 0, the value of STATE_DISCONNECTED, so it is handled
                // as a disconnect.
                int a2dpState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0 /* default */);
                if (a2dpState == BluetoothProfile.STATE_CONNECTED) {
                    Logger.i(detector.TAG, "STATE CONNECTED");
                    // While another app holds the headset, connected broadcasts return here
                    // without notifying anyone.
                    if (detector.disconnectedByOther) {
                        Logger.i(detector.TAG, "disconnectFormOhter not connect");
                        return;
                    }
                    detector.notifyState(true);
                } else if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.i(detector.TAG, "STATE DISCONNECTED");
                    detector.notifyState(false);
                }
                break;
            case "action_swiss_other_app_connect": {
                String key = SdkIntents.getIntentKey(intent);
                // Broadcasts carrying this app's own key are ignored. Any other key, including
                // null, counts as another app.
                if (!SDKHelper.getAppKey().equals(key)) {
                    Logger.i(detector.TAG, "swiss disconncet AppTag \uff1a" + key);
                    detector.disconnectedByOther = true;
                    detector.notifyState(false);
                }
            }
            break;
        }
    }
}
