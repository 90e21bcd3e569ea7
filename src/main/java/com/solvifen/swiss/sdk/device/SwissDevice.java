/*
 * Declares the operations a device exposes: listener registration, parameter and work-mode writes,
 * firmware upgrade with a result callback, connection control, frame polling, and audio start and
 * stop. DefaultDevice implements it and adds model checks and upgrade gating to these operations.
 */
package com.solvifen.swiss.sdk.device;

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

/**
 * 设备通讯接口
 */
public interface SwissDevice {

    void setDevocalListener(DevocalListener listener);

    void setEffectListener(EffectListener listener);

    void setReverbListener(ReverberListener listener);

    /**
     * Implementations may drop or rewrite the value; DefaultDevice does both depending on type and
     * model.
     */
    void setParam(int type, int value);

    void setWorkMode(ActivityBitmap mode);

    void setBatteryListener(ChannelListener listener);

    void setButtonListener(SettingListener listener);

    void setEqPresetListener(MixListener listener);

    void setExternalMicListener(TuneListener listener);

    void setJackListener(LevelListener listener);

    void setDeviceListener(MonitorListener listener);

    /**
     * The outcome is delivered through the listener rather than returned.
     */
    void upgradeFirmware(String path, ParameterSetter listener);

    void connect();

    void disconnect();

    /**
     * A null result is possible; DefaultDevice returns null while an upgrade is running.
     */
    byte[] getFrame();

    DeviceInfo getDeviceInfo();

    boolean isSupportedDevice();

    boolean isReady();

    long getTimestamp();

    void startAudio();

    void stopAudio();

    void setJitterEnabled(boolean enabled);
}
