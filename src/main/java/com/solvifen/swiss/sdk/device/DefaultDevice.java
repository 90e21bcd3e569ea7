/*
 * Implements the device contract on top of the state inherited from DeviceBase. Parameter writes
 * and audio start and stop become notifyModule calls, and connection control goes to module.
 * setParam first runs the DeviceSupport per-model check, and setWorkMode also passes through
 * setParam. While a firmware upgrade's AssetPlayer runs, the muted flag is set by the MuteCallback
 * given to that task. Until it is cleared, getFrame returns null and connect, startAudio and
 * stopAudio do nothing.
 */
package com.solvifen.swiss.sdk.device;

import android.text.TextUtils;

import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.api.listener.ChannelListener;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.LevelListener;
import com.solvifen.swiss.api.listener.MixListener;
import com.solvifen.swiss.api.listener.MonitorListener;
import com.solvifen.swiss.api.listener.ParameterSetter;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.api.listener.SettingListener;
import com.solvifen.swiss.api.listener.TuneListener;
import com.solvifen.swiss.settings.ActivityBitmap;
import com.solvifen.swiss.settings.ResultCode;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.util.SwissUtils;
import com.solvifen.swiss.jni.JitterProvider;

/**
 * Fields such as deviceInfo, connected, lastScenePreset and the listeners come from DeviceBase.
 */
public class DefaultDevice extends DeviceBase {

    /**
     * Set only through MuteCallback while an AssetPlayer runs; it gates frames, connecting, audio and
     * requests.
     */
    boolean muted = false;

    @Override
    public void setJitterEnabled(boolean enabled) {
        // The toggle goes to the shared JitterProvider instance rather than to any field of this
        // device.
        JitterProvider.getInstance().setEnabled(enabled);
    }

    @Override
    public byte[] getFrame() {
        // Callers must handle a null frame while an upgrade holds muted, even when the device is
        // connected.
        return muted ? null : super.getFrame();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean isSupportedDevice() {
        // A missing info object or an empty name counts as unsupported before any name test runs.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            return false;
        }
        // Matching is by substring, so a reported name with extra text around a listed entry still
        // passes. The first entry is redundant because any name containing it also contains the
        // second.
        return deviceInfo.getDeviceName().contains("Acme ALAYA Pro") ||
                deviceInfo.getDeviceName().contains("Acme ALAYA") ||
                deviceInfo.getDeviceName().contains("Acme SMIC") ||
                deviceInfo.getDeviceName().contains("Acme SOLO") ||
                deviceInfo.getDeviceName().contains("星辰K歌") ||
                deviceInfo.getDeviceName().contains("Smart Mike+");
    }

    @Override
    public boolean isReady() {
        // Only the connected flag is consulted, so this can report ready while muted blocks audio
        // and frames.
        return connected;
    }

    @Override
    public void setDevocalListener(DevocalListener listener) {
        devocalListener = listener;
    }

    @Override
    public void setEffectListener(EffectListener listener) {
        effectListener = listener;
    }

    @Override
    public void setReverbListener(ReverberListener listener) {
        reverbListener = listener;
    }

    @Override
    public void setParam(int type, int value) {
        // Types that have an entry in DeviceSupport's map are dropped without notice for models
        // missing from that entry. Types with no entry always pass.
        if (DeviceSupport.getInstance().isFeatureUnsupported(type)) {
            return;
        }
        switch (type) {
            case 0x64:
                // The value moves into the high nibble and is cut to one byte. For example, 3
                // becomes 0x30 and 0x1F becomes 0xF0, since 0x1F0 & 0xFF is 0xF0.
                value = (value << 4) & 0xFF;
                break;
            case 0x65:
                // 107 时恢复上次记录的值
                if (107 == value) {
                    // If nothing has been recorded yet (lastScenePreset is not above zero), 107
                    // itself is sent.
                    if (lastScenePreset > 0) {
                        value = lastScenePreset;
                    }
                } else if (value != ScenePreset.DEVOCAL_OPEN.getValue()) {
                    // Every value except 107 and DEVOCAL_OPEN is remembered for a later restore.
                    // For example, sending 5, then DEVOCAL_OPEN, then 107 sends 5 as the third
                    // value.
                    lastScenePreset = value;
                }
                break;
            default:
                break;
        }
        // The module receives the value after any rewrite above, not the caller's original.
        notifyModule(type, value);
    }

    @Override
    public void setWorkMode(ActivityBitmap mode) {
        // Because it goes through setParam, the work mode is sent as type 0x63 and is subject to
        // the same model check.
        setParam(0x63, mode.getValue());
    }

    @Override
    public void setBatteryListener(ChannelListener listener) {
        batteryListener = listener;
    }

    @Override
    public void setButtonListener(SettingListener listener) {
        buttonListener = listener;
    }

    @Override
    public void setEqPresetListener(MixListener listener) {
        eqPresetListener = listener;
    }

    @Override
    public void setExternalMicListener(TuneListener listener) {
        externalMicListener = listener;
    }

    @Override
    public void setJackListener(LevelListener listener) {
        jackListener = listener;
    }

    @Override
    public void setDeviceListener(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void upgradeFirmware(String path, ParameterSetter listener) {
        // The method returns early only when muted and no listener is given. Otherwise it goes on,
        // and every outcome below reports through the listener.
        if (muted && listener == null) {
            return;
        }
        // The order of checks matters: recording reports STATE_ERROR before the model check, and
        // NO_SUPPORT is reported only when not recording.
        if (recording) {
            listener.onResult(ResultCode.STATE_ERROR);
        } else if (DeviceSupport.getInstance().isDfuUnsupported()) {
            listener.onResult(ResultCode.NO_SUPPORT);
        } else {
            AssetPlayer task = new AssetPlayer(this, path, listener);
            // The callback is attached before start, so the task can set muted from its first
            // state change.
            task.setConnectionListener(new MuteCallback(this));
            task.start();
        }
    }

    @Override
    public void connect() {
        // Connect requests are ignored for as long as an upgrade holds muted.
        if (muted) {
            return;
        }
        if (module != null) {
            // The module reconnects the headset after a 500 ms delay.
            module.connect(500L);
        }
    }

    @Override
    public void disconnect() {
        // Unlike connect, disconnect is not gated by muted. It does nothing when module is null.
        if (module != null) {
            module.reset();
        }
    }

    @Override
    public void startAudio() {
        if (muted) {
            return;
        }
        // compareVersions decides the value. Firmware at or above "0.4.9" sends 0xBE with type
        // 0x03, while older firmware or missing info sends 0x00.
        if (deviceInfo != null && SwissUtils.compareVersions(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0) {
            notifyModule(0x03, 0xBE);
        } else {
            notifyModule(0x03, 0x00);
        }
    }

    @Override
    public void stopAudio() {
        if (muted) {
            return;
        }
        // The same version split as startAudio applies here, with type 0x04.
        if (deviceInfo != null && SwissUtils.compareVersions(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0) {
            notifyModule(0x04, 0xBE);
        } else {
            notifyModule(0x04, 0x00);
        }
    }
}
