/*
 * Runs DeviceBase work on the handler's thread in response to numbered messages from
 * ConnectCallback, the response handlers and its own rescheduling. Connection messages drive
 * onDeviceConnected, the init command and the read thread. The other messages forward parsed
 * device events to whichever listener is set and are dropped when none is. The ping exchange
 * (30012, 30013) and the recording sequence request (30004) repeat by posting to the device's
 * eventHandler. msg.obj is cast to int, boolean, Timbre or SoundMode per message, so senders must
 * match, and a null obj fails when unboxed.
 */
package com.solvifen.swiss.sdk.device;

import android.os.Bundle;
import android.os.Message;

import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.Timbre;
import com.solvifen.swiss.util.WeakHandler;
import com.solvifen.swiss.sdk.AuthClient;
import com.solvifen.swiss.sdk.packet.PacketFactory;

 class StateHandler extends WeakHandler<DeviceBase> {
    final DeviceBase device;

    StateHandler(DeviceBase device) {
        super(device);
        this.device = device;
    }

    @Override
    protected void onMessage(Message msg, DeviceBase target) {
        switch (msg.what) {
            case 30000:
                target.onDeviceConnected();
                break;
            // battery level
            case 30001:
                // BatteryLevelHandler puts the level in arg1, and it only sends positive values
                // that changed.
                int level = msg.arg1;
                if (target.batteryListener != null) {
                    target.batteryListener.onBatteryLevel(level);
                }
                break;
            case 30002:
                if (target.listener != null) {
                    target.listener.onRecordButtonPressed();
                }
                break;
            // socket enabled: send the init command and start reading
            case 30003:
                // The init command is sent before the read thread starts polling for responses.
                target.sendInitCommand();
                target.startReadThread();
                break;
            // periodic sequence request while recording
            case 30004:
                // Checked again here, so a request already queued when recording stopped does
                // nothing.
                if (device.recording) {
                    target.requestMachineCode();
                }
                break;

            case 30005:
                int effect = (int) msg.obj;
                if (target.effectListener != null) {
                    target.effectListener.onEffectChanged(effect);
                }
                break;

            case 30006:
                int reverbLevel = (int) msg.obj;
                if (target.reverbListener != null) {
                    target.reverbListener.onReverberChanged(reverbLevel);
                }
                break;

            // verify serial number and machine code
            case 30007:
                // These keys must match those SerialNumberHandler puts in the Bundle.
                Bundle bundle = msg.getData();
                String sn = bundle.getString("sn");
                String machineCode = bundle.getString("machine_code");
                AuthClient.authenticateSerial(sn, machineCode, new MachineCodeCallback(this));
                break;

            case 30008:
                boolean switchEnable = (boolean) msg.obj;
                if (target.devocalListener != null) {
                    target.devocalListener.onDevocalChanged(switchEnable);
                }
                break;

            case 30009:
                target.volume = (int) msg.obj;
                break;

            case 30010:
                boolean inserted = (boolean) msg.obj;
                if (target.jackListener != null) {
                    target.jackListener.onLevelChanged(inserted);
                }
                break;

            case 30011:
                boolean plugged = (boolean) msg.obj;
                if (target.externalMicListener != null) {
                    target.externalMicListener.onTuneChanged(plugged);
                }
                break;

            case 30012:
                // A ping starts with parameter 22; its response arrives as 30013 with a time in
                // msg.obj.
                target.setParam(22, 0);
                break;

            // ping response: report the delay, repeated up to three times
            case 30013:
                // Trace: onDeviceConnected sets attempts to 1. Responses at 1 and 2 send the delay
                // under key 24, increment, and ping again 100 ms later. The response at 3 sends it
                // under key 25 and stops, and later responses are ignored. msg.obj must be a Long,
                // and the difference is narrowed to int.
                if (target.connectAttempts < 3) {
                    int delay = (int) ((long) msg.obj - PacketFactory.timestamp);
                    target.setParam(24, delay);
                    target.connectAttempts++;
                    target.eventHandler.sendEmptyMessageDelayed(30012,
                            100);
                } else if (target.connectAttempts == 3) {
                    int delay = (int) ((long) msg.obj - PacketFactory.timestamp);
                    target.setParam(25, delay);
                    target.connectAttempts++;
                }
                break;
            case 30014:
                boolean enabled = (boolean) msg.obj;
                if (target.buttonListener != null) {
                    target.buttonListener.onSettingChanged(enabled);
                }
                break;
            case 30015:
                // Both EQ messages go to the same MixListener.
                Timbre timbre = (Timbre) msg.obj;
                if (target.eqPresetListener != null) {
                    target.eqPresetListener.onTimbreChanged(timbre);
                }
                break;
            case 30016:
                SoundMode soundMode = (SoundMode) msg.obj;
                if (target.eqPresetListener != null) {
                    target.eqPresetListener.onSoundModeChanged(soundMode);
                }
                break;
            default:
                break;
        }
    }
}
