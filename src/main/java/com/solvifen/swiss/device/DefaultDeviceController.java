/*
 * Wraps a DefaultDevice behind the DeviceController interface and forwards each call only when
 * isAvailable() passes; otherwise the call returns early with nothing, null or false. Settings go
 * to the device as numbered parameters through setParam, and listeners are handed to the device's
 * setters. startStream keeps at most one pump in the pump field. measureLatency builds a
 * LatencyTester around this controller, so every setting and stream call the tester makes passes
 * through the same checks.
 */
package com.solvifen.swiss.device;

import android.app.Activity;

import com.solvifen.swiss.api.exception.SdkException;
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
import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.settings.ActivityBitmap;
import com.solvifen.swiss.settings.Intensity;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.SwitchState;
import com.solvifen.swiss.settings.Timbre;
import com.solvifen.swiss.settings.VoiceType;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.network.PacedStreamPumpThread;
import com.solvifen.swiss.sdk.network.StreamPumpThread;
import com.solvifen.swiss.sdk.network.Worker;
import com.solvifen.swiss.sdk.util.Checks;
import com.solvifen.swiss.sdk.device.DefaultDevice;
import com.solvifen.swiss.sdk.device.SwissDevice;

public class DefaultDeviceController implements DeviceController {
    /**
     * The current stream pump. It is null before the first startStream and after stopStream, and
     * it is halted before any replacement.
     */
    private Worker pump;

    /**
     * Set once by the constructor and never reassigned, so it is non-null for the controller's
     * whole life.
     */
    private SwissDevice device;

    public DefaultDeviceController() {
        // Construction fails with SdkException code 10000 unless SDKHelper already holds a
        // context.
        if (SDKHelper.getContext() == null) {
            throw new SdkException(10000, "error code:10000 not initialize");
        }
        device = new DefaultDevice();
    }

    private boolean isAvailable() {
        // authenticate() is called on every check rather than cached, and nearly every public
        // method returns early when this is false.
        return (Checks.isNonNull(device) && SDKHelper.authenticate());
    }


    @Override
    public void startDevice() {
        if (isAvailable()) device.startAudio();
    }

    @Override
    public void stopDevice() {
        if (isAvailable()) device.stopAudio();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        if (!isAvailable()) return null;
        return device.getDeviceInfo();
    }

    @Override
    public boolean isSupportedDevice() {
        if (!isAvailable()) return false;
        return device.isSupportedDevice();
    }

    @Override
    public void stopStream() {
        // Halts and drops the pump that startStream started; the next startStream creates a new
        // one.
        if (pump != null) {
            pump.halt();
            pump = null;
        }
    }

    @Override
    public long getTimestamp() {
        // Unlike the other getters, this one reads the device without the isAvailable() gate.
        return device.getTimestamp();
    }

    /**
     * 拉流
     */
    @Override
    public byte[] getData() {
        if (!isAvailable()) return null;
        // Returns null when the gate fails; otherwise returns the device's frame directly.
        return device.getFrame();
    }

    /*
     * 延时监听
     * */
    @Override
    public void measureLatency(Activity activity, final ActivityBinding callback) {
        if (!isAvailable()) return;
        // getDeviceInfo() is dereferenced without a null check, so the device must report info
        // here. An empty name means the tester creates no wait dialog.
        LatencyTester tester = new LatencyTester(activity, device.getDeviceInfo().getDeviceName(),
                this, callback);
        // begin() must come first: it requests audio focus, and startMeasure() reports -1 and
        // finishes unless that request was granted.
        tester.begin();
        tester.startMeasure();
    }


    @Override
    public void setLedState(LedState state) {
        if (!isAvailable()) return;
        // The LED state's value is used as the parameter number, and OPEN's value is always sent
        // with it.
        device.setParam(state.getValue(), SwitchState.OPEN.getValue());
    }

    @Override
    public void setWorkMode(ActivityBitmap mode) {
        if (!isAvailable()) return;
        device.setWorkMode(mode);
    }


    @Override
    public void setTimbre(Timbre timbre) {
        if (!isAvailable()) return;
        // Parameter numbers here and below are passed to setParam as they stand, and each enum
        // setter sends its getValue() unchanged.
        device.setParam(50, timbre.getValue());
    }

    @Override
    public void setScenePreset(ScenePreset preset) {
        if (!isAvailable()) return;
        device.setParam(101, preset.getValue());
    }

    @Override
    public void setVoiceType(VoiceType type) {
        if (!isAvailable()) return;
        device.setParam(26, type.getValue());
    }

    @Override
    public void setSoundMode(SoundMode mode) {
        if (!isAvailable()) return;
        device.setParam(51, mode.getValue());
    }


    @Override
    public void setMonitorSwitch(SwitchState state) {
        if (!isAvailable()) return;
        device.setParam(14, state.getValue());
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        if (!isAvailable()) return;
        // Each add method hands its listener to a differently named device setter: channel to
        // battery, setting to button, mix to EQ preset, tune to external mic, and level to jack.
        device.setBatteryListener(listener);
    }

    @Override
    public void addSettingListener(SettingListener listener) {
        if (!isAvailable()) return;
        device.setButtonListener(listener);
    }

    @Override
    public void addMixListener(MixListener listener) {
        if (!isAvailable()) return;
        device.setEqPresetListener(listener);
    }

    @Override
    public void addTuneListener(TuneListener listener) {
        if (!isAvailable()) return;
        device.setExternalMicListener(listener);
    }

    @Override
    public void addLevelListener(LevelListener listener) {
        if (!isAvailable()) return;
        device.setJackListener(listener);
    }

    @Override
    public void startStream(PresetSettings settings, boolean paced, boolean resetMode) {
        // Returns before touching the old pump when the gate fails, so a running pump keeps
        // running.
        if (!isAvailable()) return;
        // resetMode first switches parameter 100 off and applies THIRD_MODE, before the jitter switch and
        // the pump start.
        if (resetMode) {
            setAutoDevocal(SwitchState.CLOSE);
            setScenePreset(ScenePreset.THIRD_MODE);
        }
        // The same paced flag sets the device's jitter handling and picks the pump class below.
        device.setJitterEnabled(paced);
        // paced selects the paced pump. Either pump gets settings and is started at once;
        // stopStream halts it, as does the next startStream before replacing it.
        if (pump != null) pump.halt();
        if (paced) {
            pump = new PacedStreamPumpThread(device, settings);
        } else {
            pump = new StreamPumpThread(device, settings);
        }
        if (pump != null) pump.begin();
    }

    @Override
    public void addMonitorListener(MonitorListener listener) {
        if (!isAvailable()) return;
        device.setDeviceListener(listener);
    }

    @Override
    public void upgradeFirmware(String path, ParameterSetter listener) {
        if (!isAvailable()) return;
        device.upgradeFirmware(path, listener);
    }

    @Override
    public void setNoiseSuppression(Intensity intensity) {
        if (!isAvailable()) return;
        device.setParam(15, intensity.getValue());
    }

    @Override
    public void setMusicMix(SwitchState state) {
        if (!isAvailable()) return;
        // Maps CLOSE to 0 and any other state to 100 instead of sending getValue().
        device.setParam(17, state == SwitchState.CLOSE ? 0 : 100);
    }

    @Override
    public void setAutoDevocal(SwitchState state) {
        if (!isAvailable()) return;
        // Also called by startStream when resetMode is true.
        device.setParam(100, state.getValue());
    }

    @Override
    public void connect() {
        if (!isAvailable()) return;
        device.connect();
    }

    @Override
    public void disconnect() {
        // Checks only for a device, not authentication, so disconnect is forwarded even when
        // authenticate() fails.
        if (!Checks.isNonNull(device)) return;
        device.disconnect();
    }

    @Override
    public void setMonitorVolume(int volume) {
        if (!isAvailable()) return;
        // The same volume goes to both parameters 8 and 11.
        device.setParam(8, volume);
        device.setParam(11, volume);
    }

    @Override
    public void setReverbLevel(int level) {
        if (!isAvailable()) return;
        // No range check is made here or in setMicGain; level and gain reach setParam unchanged.
        device.setParam(5, level);
    }

    @Override
    public void setMicGain(int gain) {
        if (!isAvailable()) return;
        device.setParam(16, gain);
    }

    @Override
    public boolean isConnected() {
        if (!isAvailable()) return false;
        // Reports isReady() only when the gate passes and false otherwise.
        return device.isReady();
    }

    /**
     * 伴唱
     */
    @Override
    public void setOnDevocalListener(DevocalListener listener) {
        if (!isAvailable()) return;
        device.setDevocalListener(listener);
    }

    @Override
    public void setOnEffectListener(EffectListener listener) {
        if (!isAvailable()) return;
        device.setEffectListener(listener);
    }

    @Override
    public void setOnReverberListener(ReverberListener listener) {
        if (!isAvailable()) return;
        device.setReverbListener(listener);
    }
}
