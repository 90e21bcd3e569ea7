/*
 * Singleton front for device control that forwards each DeviceController call to a
 * DefaultDeviceController built once in the private constructor. Before forwarding, most methods
 * check through Checks that the delegate and their object arguments are non-null, and silently do
 * nothing otherwise, so a dropped call raises no error. Queries fall back to neutral answers
 * instead: an empty DeviceInfo, a zero-length byte array, or false. Integer levels pass through
 * Checks.clampPercent before they reach the delegate. Callers reach it only through getInstance,
 * so they all share one delegate and its state.
 */
package com.solvifen.swiss.api;

import android.app.Activity;

import com.solvifen.swiss.device.DefaultDeviceController;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.settings.ActivityBitmap;
import com.solvifen.swiss.settings.Intensity;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.SwitchState;
import com.solvifen.swiss.settings.Timbre;
import com.solvifen.swiss.settings.VoiceType;
import com.solvifen.swiss.api.listener.ActivityBinding;
import com.solvifen.swiss.api.listener.ChannelListener;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.LevelListener;
import com.solvifen.swiss.api.listener.MixListener;
import com.solvifen.swiss.api.listener.MonitorListener;
import com.solvifen.swiss.api.listener.ParameterSetter;
import com.solvifen.swiss.api.listener.PresetSettings;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.api.listener.SettingListener;
import com.solvifen.swiss.api.listener.TuneListener;
import com.solvifen.swiss.sdk.util.Checks;

public class DeviceFacade implements DeviceController {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static DeviceFacade INSTANCE = new DeviceFacade();

    /**
     * Set once in the constructor and not reassigned in this class; the isNonNull guards below
     * test this field.
     */
    private DeviceController delegate;

    private DeviceFacade() {
        this.delegate = new DefaultDeviceController();
    }

    public static DeviceFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public void startDevice() {
        if (Checks.isNonNull(delegate)) {
            // Nothing here tracks whether the device is already started, so repeated calls all
            // reach the delegate.
            delegate.startDevice();
        }
    }

    @Override
    public void stopDevice() {
        if (Checks.isNonNull(delegate)) {
            delegate.stopDevice();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = null;
        if (Checks.isNonNull(delegate)) {
            info = delegate.getDeviceInfo();
        }
        // A null from the delegate, or a missing delegate, becomes a fresh DeviceInfo, so callers
        // can read the result without a null check.
        return info == null ? new DeviceInfo() : info;
    }

    @Override
    public boolean isSupportedDevice() {
        // With no delegate the answer is false rather than an exception.
        return Checks.isNonNull(delegate) ? delegate.isSupportedDevice() : false;
    }

    @Override
    public void stopStream() {
        if (Checks.isNonNull(delegate)) {
            delegate.stopStream();
        }
    }

    @Override
    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    @Override
    public byte[] getData() {
        byte[] result = null;
        if (Checks.isNonNull(delegate)) {
            result = delegate.getData();
        }
        // Same fallback as getDeviceInfo: a null result becomes a zero-length array, so callers
        // can read its length without a null check.
        return result == null ? new byte[0] : result;
    }

    @Override
    public void measureLatency(Activity activity, ActivityBinding bitmap) {
        // Only the binding is checked along with the delegate; activity is passed on as given,
        // even when null.
        if (Checks.bothNonNull(delegate, bitmap)) {
            delegate.measureLatency(activity, bitmap);
        }
    }

    @Override
    public void setLedState(LedState observer) {
        // A null state means the delegate is not called at all.
        if (Checks.bothNonNull(delegate, observer)) {
            delegate.setLedState(observer);
        }
    }

    @Override
    public void setWorkMode(ActivityBitmap mode) {
        // The value itself may be null here, unlike most other calls.
        if (Checks.isNonNull(delegate)) {
            delegate.setWorkMode(mode);
        }
    }

    @Override
    public void setTimbre(Timbre timbre) {
        // The value itself may be null here, unlike most other calls.
        if (Checks.isNonNull(delegate)) {
            delegate.setTimbre(timbre);
        }
    }

    @Override
    public void setScenePreset(ScenePreset callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.setScenePreset(callback);
        }
    }

    @Override
    public void setVoiceType(VoiceType listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setVoiceType(listener);
        }
    }

    @Override
    public void setSoundMode(SoundMode mode) {
        // The value itself may be null here, unlike most other calls.
        if (Checks.isNonNull(delegate)) {
            delegate.setSoundMode(mode);
        }
    }

    @Override
    public void setMonitorSwitch(SwitchState callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.setMonitorSwitch(callback);
        }
    }

    @Override
    public void addChannelListener(ChannelListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            // A null callback is ignored rather than registered with the delegate.
            delegate.addChannelListener(callback);
        }
    }

    @Override
    public void addSettingListener(SettingListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.addSettingListener(callback);
        }
    }

    @Override
    public void addMixListener(MixListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.addMixListener(callback);
        }
    }

    @Override
    public void addTuneListener(TuneListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.addTuneListener(callback);
        }
    }

    @Override
    public void addLevelListener(LevelListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.addLevelListener(callback);
        }
    }

    @Override
    public void startStream(PresetSettings settings, boolean paced, boolean resetMode) {
        if (Checks.bothNonNull(delegate, settings)) {
            delegate.startStream(settings, paced, resetMode);
        }
    }

    @Override
    public void addMonitorListener(MonitorListener callback) {
        if (Checks.bothNonNull(delegate, callback)) {
            delegate.addMonitorListener(callback);
        }
    }

    @Override
    public void upgradeFirmware(String event, ParameterSetter listener) {
        // All three must be non-null: the delegate, the path string and the listener; any null
        // drops the upgrade request, and the listener is never called.
        if (Checks.areAllNonNull(delegate, event, listener)) {
            delegate.upgradeFirmware(event, listener);
        }
    }

    @Override
    public void setNoiseSuppression(Intensity listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setNoiseSuppression(listener);
        }
    }

    @Override
    public void setMusicMix(SwitchState listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setMusicMix(listener);
        }
    }

    @Override
    public void setAutoDevocal(SwitchState listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setAutoDevocal(listener);
        }
    }

    @Override
    public void connect() {
        if (Checks.isNonNull(delegate)) {
            // Like startDevice, this keeps no connection state of its own; isConnected asks the
            // delegate.
            delegate.connect();
        }
    }

    @Override
    public void disconnect() {
        if (Checks.isNonNull(delegate)) {
            delegate.disconnect();
        }
    }

    @Override
    public void setMonitorVolume(int volume) {
        if (Checks.isNonNull(delegate)) {
            delegate.setMonitorVolume(Checks.clampPercent(volume));
        }
    }

    @Override
    public void setReverbLevel(int level) {
        if (Checks.isNonNull(delegate)) {
            delegate.setReverbLevel(Checks.clampPercent(level));
        }
    }

    @Override
    public void setMicGain(int gain) {
        if (Checks.isNonNull(delegate)) {
            // The delegate only sees values returned by Checks.clampPercent, whatever the caller
            // passes.
            delegate.setMicGain(Checks.clampPercent(gain));
        }
    }

    public void setBufferSize(int size) {
    }

    public void setBufferCount(int count) {
    }

    @Override
    public boolean isConnected() {
        // Reports false when there is no delegate, matching isSupportedDevice.
        return Checks.isNonNull(delegate) ? delegate.isConnected() : false;
    }

    @Override
    public void setOnDevocalListener(DevocalListener listener) {
        // A null listener is ignored, so passing null cannot clear a listener already set on the
        // delegate; the same holds for the two setters below.
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setOnDevocalListener(listener);
        }
    }

    @Override
    public void setOnEffectListener(EffectListener listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setOnEffectListener(listener);
        }
    }

    @Override
    public void setOnReverberListener(ReverberListener listener) {
        if (Checks.bothNonNull(delegate, listener)) {
            delegate.setOnReverberListener(listener);
        }
    }
}
