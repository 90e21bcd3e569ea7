/*
 * Contract for controlling an audio device, implemented here by DeviceFacade, which forwards calls
 * to a DefaultDeviceController. It covers device and stream lifecycle, connection, status queries
 * and the raw data read, device settings and levels, and registration of listeners. measureLatency
 * pairs an Activity with a binding, and upgradeFirmware pairs a path string with a listener.
 */
package com.solvifen.swiss.device;

import android.app.Activity;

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

public interface DeviceController {

    void startDevice();

    void stopDevice();

    /**
     * DeviceFacade turns a null result from this method into a new DeviceInfo, so its callers
     * never see null.
     */
    DeviceInfo getDeviceInfo();

    boolean isSupportedDevice();

    void stopStream();

    long getTimestamp();

    /**
     * DeviceFacade replaces a null result with a zero-length array.
     */
    byte[] getData();

    /**
     * Through DeviceFacade this is called only with a non-null binding; activity can still arrive
     * null.
     */
    void measureLatency(Activity activity, ActivityBinding binding);

    void setLedState(LedState state);

    /**
     * DeviceFacade passes a null mode through, as it does for setTimbre and setSoundMode, so
     * implementations may receive null here.
     */
    void setWorkMode(ActivityBitmap mode);

    void setTimbre(Timbre timbre);

    void setScenePreset(ScenePreset preset);

    void setVoiceType(VoiceType type);

    void setSoundMode(SoundMode mode);

    void setMonitorSwitch(SwitchState state);

    void addChannelListener(ChannelListener listener);

    void addSettingListener(SettingListener listener);

    void addMixListener(MixListener listener);

    void addTuneListener(TuneListener listener);

    void addLevelListener(LevelListener listener);

    /**
     * paced and resetMode pass through DeviceFacade unchanged; it drops the call only when
     * settings is null.
     */
    void startStream(PresetSettings settings, boolean paced, boolean resetMode);

    void addMonitorListener(MonitorListener listener);

    /**
     * DeviceFacade calls this only when both path and listener are non-null.
     */
    void upgradeFirmware(String path, ParameterSetter listener);

    void setNoiseSuppression(Intensity intensity);

    void setMusicMix(SwitchState state);

    void setAutoDevocal(SwitchState state);

    void connect();

    void disconnect();

    /**
     * DeviceFacade clamps the value with Checks.clampPercent before passing it here, as it does
     * for setReverbLevel and setMicGain.
     */
    void setMonitorVolume(int volume);

    void setReverbLevel(int level);

    void setMicGain(int gain);

    boolean isConnected();

    /**
     * Through DeviceFacade a null listener never reaches this method or the other two set-on
     * methods.
     */
    void setOnDevocalListener(DevocalListener listener);

    void setOnEffectListener(EffectListener listener);

    void setOnReverberListener(ReverberListener listener);

}
