/*
 * Keeps the recording screen's audio and light settings in static fields, sends each change to the
 * connected device through DeviceFacade, and stores it under a "key_*" preference with PrefUtils
 * so that restoreParams can replay it later. Setters such as setMonitorLevel log, update the
 * field, push the value to the device and persist it, though the order of these steps varies and
 * setResolution only persists. The record mode and the devocal flag together pick a ScenePreset
 * and the music mix switch in applyRecordMode and applyRecordModeWithDevocal. The getters map
 * stored indices to string resources held in arrays, so stored indices must stay within each
 * array's range.
 */
package com.torbelio.library.media2;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.solo.R;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.Intensity;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.settings.SwitchState;
import com.solvifen.swiss.settings.VoiceType;

/**
 * All members are static, so the fields act as one shared in-memory copy of the settings for the
 * whole process. They hold the defaults below until restoreParams reads the stored values.
 */
public class AudioParamHelper {
    public static final String LOG_TAG = "ParamterUtils";

    /**
     * Key in the default SharedPreferences written by setDevocalAutoType, kept apart from the
     * "key_*" entries handled through PrefUtils.
     */
    public static final String DEVOCAL_AUTO_KEY = "devocalautotype";

    public static final int DEFAULT_ANS_LEVEL = 1;
    public static final int DEFAULT_REVERBER_LEVEL = 2;
    public static final int DEFAULT_LIGHT_MODE = 1;
    public static final int DEFAULT_RESOLUTION = 1;
    public static final int DEFAULT_MONITOR_LEVEL = 90;
    public static final int DEFAULT_DEVOCAL_AUTO_TYPE = 0;
    public static final int DEFAULT_RECORD_MODE = 1;
    public static final int DEFAULT_LIGHT_STATE = 0;

    /**
     * Index into lightNameRes: 0 twinkle, 1 breathing, 2 off, matching the cases in setLightState.
     */
    public static int lightState = DEFAULT_LIGHT_STATE;
    public static int resolutionIndex = DEFAULT_RESOLUTION;
    /**
     * 0 turns automatic devocal detection on and any other value turns it off. It also indexes
     * devocalNameRes, which holds a single entry.
     */
    public static int devocalAutoType = DEFAULT_DEVOCAL_AUTO_TYPE;
    public static boolean devocal = true;
    public static boolean autoCheck = true;
    /**
     * Record mode 0, 1 or 2 as handled by applyRecordMode; restoreParams reloads it with a stored
     * default of 0.
     */
    public static int recordMode = 0;
    public static int unusedMode = 0;

    public static int monitorValue = DEFAULT_MONITOR_LEVEL;
    /**
     * Holds the progress step 0 to 3, not the device level; progressToReverberation converts it,
     * so the default 2 becomes 60.
     */
    public static int reverberValue = DEFAULT_REVERBER_LEVEL;
    public static int ansLevel = DEFAULT_ANS_LEVEL;
    /**
     * The user-facing effect index, stored before setVoiceModify swaps 1 and 2.
     */
    public static int voiceEffect = VoiceType.DEFAULT.getValue();

    /**
     * Scene titles and details are parallel arrays of four entries, read by index 0 to 3 through
     * getSenceTitleRes and getSenceDetailRes.
     */
    private static int[] senceTitleRes = new int[]{
            R.string.str_sence_normal,
            R.string.str_sence_dry,
            R.string.str_sence_sing_along,
            R.string.str_sence_cantata};
    private static int[] senceDetailRes = new int[]{
            R.string.str_sence_normal_deteils,
            R.string.str_sence_dry_details,
            R.string.str_sence_sing_along_details,
            R.string.str_sence_cantata_details};
    public static final int[] lightNameRes = new int[]{
            R.string.str_light_twinkle,
            R.string.str_light_breathing,
            R.string.str_light_close};
    public static final int[] resolutionNameRes = new int[]{
            R.string.str_resolution_high,
            R.string.str_resolution_mid,
            R.string.str_resolution_low};
    public static final int[] devocalNameRes = new int[]{
            R.string.str_devocal_snp};

    // Modes: 0 volume, 1 monitor, 2 reverberation, 3 noise suppression
    public static void setModeValue(int currentMode, int value) {
        // Modes outside 0 to 3 are ignored. Mode 0 goes straight to ActivityChecks and skips this
        // class's fields and preferences.
        switch (currentMode) {
            case 0:
                ActivityChecks.setCurrentVolume(value);
                break;
            case 1:
                setMonitorLevel(value);
                break;
            case 2:
                setReverberationLevel(value);
                break;
            case 3:
                // The raw value is turned into an Intensity, and setAnsLevel does nothing if that
                // result is null.
                setAnsLevel(Intensity.fromValue(value));
                break;
        }
    }

    /**
     * Reads the stored value for a mode, using the same 0 to 3 numbering as setModeValue. It reads
     * preferences rather than the static fields, which is how restoreParams reloads them, and
     * unknown modes return 0.
     */
    public static int getModeValue(int currentMode) {
        int currentValue = 0;
        switch (currentMode) {
            case 0:
                currentValue = ActivityChecks.getCurrentVolume();
                break;
            case 1: {
                currentValue = PrefUtils.getInt("key_monitor",
                        DEFAULT_MONITOR_LEVEL);
            }
            break;
            case 2: {
                currentValue = PrefUtils.getInt("key_reverber",
                        DEFAULT_REVERBER_LEVEL);
                break;
            }
            case 3: {
                currentValue = PrefUtils.getInt("key_ans",
                        DEFAULT_ANS_LEVEL);
                break;
            }
        }
        return currentValue;
    }

    /**
     * Switches the music mix directly without changing recordMode or any stored value, so a later
     * applyRecordMode call can override it.
     */
    public static void setMixEnabled(boolean enable) {
        SwitchState mixState = enable ? SwitchState.OPEN : SwitchState.CLOSE;
        DeviceFacade.getInstance().setMusicMix(mixState);
    }

    /**
     * Limits a level to 0 to 100; for example, 150 becomes 100 and -5 becomes 0.
     */
    private static int clampValue(int chenckNum) {
        if (chenckNum > 100) {
            chenckNum = 100;
        } else if (chenckNum < 0) {
            chenckNum = 0;
        }
        return chenckNum;
    }

    public static void setMonitorLevel(int monitor) {
        LogUtils.e(LOG_TAG, "setMonitor:" + monitor);
        // The clamped value is the one both sent and stored, so a request of 120 is kept as 100.
        monitorValue = clampValue(monitor);
        DeviceFacade.getInstance().setMonitorVolume(monitorValue);
        PrefUtils.set("key_monitor", monitorValue);
    }

    public static void setReverberationLevel(int reverberation) {
        LogUtils.e(LOG_TAG, "setReverberation:" + reverberation);
        // The incoming value is a progress step: 0 stays 0, 1 becomes 30, 2 becomes 60 and any
        // other value becomes 100, so the clamps below leave it unchanged.
        int reverberaValue = progressToReverberation(reverberation);
        BaseActivity.setReverberValue(clampValue(reverberaValue));
        DeviceFacade.getInstance().setReverbLevel(clampValue(reverberaValue));
        // The step is kept and persisted instead of the converted level, which is why
        // restoreParams converts it again before sending it to the device.
        reverberValue = reverberation;
        PrefUtils.set("key_reverber", reverberValue);
    }

    public static void setAnsLevel(Intensity ans) {
        // A null intensity leaves the field, the device and the preference unchanged.
        if (ans != null) {
            LogUtils.e(LOG_TAG, "setAnsLevel:" + ans.toString());
            ansLevel = ans.getValue();
            DeviceFacade.getInstance().setNoiseSuppression(ans);
            PrefUtils.set("key_ans", ansLevel);
        }
    }

    /**
     * Inverse of progressToReverberation for the three exact levels; any other level, 0 included,
     * gives step 0.
     */
    public static int reverberationToProgress(int value) {
        int progress = 0;
        if (value == 30) {
            progress = 1;
        } else if (value == 60) {
            progress = 2;
        } else if (value == 100) {
            progress = 3;
        }
        return progress;
    }

    /**
     * Maps a step to a device level; any step other than 0, 1 or 2, even a negative one, maps to
     * 100.
     */
    public static int progressToReverberation(int progress) {
        int result = 0;
        if (progress == 0) {
            result = 0;
        } else if (progress == 1) {
            result = 30;
        } else if (progress == 2) {
            result = 60;
        } else {
            result = 100;
        }
        return result;
    }

    public static void setLightState(int lightlevel) {
        LogUtils.e(LOG_TAG, "setLightState:" + lightlevel);
        lightState = lightlevel;
        // Starts at TWINKLE, so a level outside 0 to 2 still sends twinkle while the raw level
        // goes into lightState and the preference.
        LedState ledState = LedState.TWINKLE;
        switch (lightlevel) {
            case 0:
                ledState = LedState.TWINKLE;
                break;
            case 1:
                ledState = LedState.BREATHING;
                break;
            case 2:
                ledState = LedState.CLOSE;
                break;
        }
        PrefUtils.set("key_light_state", lightlevel);
        DeviceFacade.getInstance().setLedState(ledState);
    }

    /**
     * Only records the choice in memory and preferences; nothing is sent to the device here.
     */
    public static void setResolution(int resolution) {
        resolutionIndex = resolution;
        PrefUtils.set("key_resolution", resolution);
    }

    public static void setDevocalAutoType(int devocalAutoType) {
        LogUtils.e(LOG_TAG, "setDevocalAutoType:" + devocalAutoType);
        AudioParamHelper.devocalAutoType = devocalAutoType;
        // Type 0 means automatic detection on. The same on or off flag is also written to the
        // default SharedPreferences under DEVOCAL_AUTO_KEY.
        if(devocalAutoType == 0){
            setAutoCheck(true);
                PrefsHelper.putBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), AudioParamHelper.DEVOCAL_AUTO_KEY, true);
        } else {
            setAutoCheck(false);
            PrefsHelper.putBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()), AudioParamHelper.DEVOCAL_AUTO_KEY, false);
        }
    }

    /**
     * Sends the automatic devocal switch without persisting it; setDevocalAutoType is the caller
     * that stores the matching flag.
     */
    public static void setAutoCheck(boolean auto) {
        LogUtils.e(LOG_TAG, "setAutoCheck:" + auto);
        autoCheck = auto;
        SwitchState switchState = auto ? SwitchState.OPEN : SwitchState.CLOSE;
        DeviceFacade.getInstance().setAutoDevocal(switchState);
    }

    public static void setDevocal(boolean devocal) {
        LogUtils.e(LOG_TAG, "setDevocal:" + devocal);
        // The flag is kept only in memory, and restoreParams does not reload it.
        AudioParamHelper.devocal = devocal;
        // Re-sends the scene preset, in its devocal OPEN or CLOSE form, and mix state for the
        // current record mode.
        applyRecordModeWithDevocal(devocal);
    }

    public static void setRecordMode(int recordMode) {
        // Without a device name from SWRecordService the call does nothing: the mode is neither
        // stored nor applied.
        if (!TextUtils.isEmpty(SWRecordService.deviceName)) {
            PrefUtils.set("key_record_mode", recordMode);
            LogUtils.e(LOG_TAG, "resetRecordModeParamter:" + recordMode);
            AudioParamHelper.recordMode = recordMode;
            applyRecordMode();
        }
    }

    public static void setVoiceModify(int voiceIndex) {
        LogUtils.e(LOG_TAG, "resetVoiceModifyParamter:" + voiceIndex);
        PrefUtils.set("key_sound_effect", voiceIndex);
        voiceEffect = voiceIndex;
        int voiceType;
        // UI indices 1 and 2 are swapped before they reach the device, so index 1 sends type 2;
        // other indices pass through unchanged. The preference keeps the unswapped index.
        if (voiceIndex == 1) {
            voiceType = 2;
        } else if (voiceIndex == 2) {
            voiceType = 1;
        } else {
            voiceType = voiceIndex;
        }
        BaseActivity.setEffectParam(voiceType);
        DeviceFacade.getInstance().setVoiceType(VoiceType.fromValue(voiceType));
    }

    /**
     * Reloads the stored light, monitor, reverb, noise suppression, voice effect and record mode
     * values into the fields, then replays them to the device. The method is synchronized on the
     * class, so concurrent restoreParams calls run one at a time.
     */
    public static synchronized void restoreParams() {
        //初始化参数
        lightState = PrefUtils.getInt("key_light_state", DEFAULT_LIGHT_STATE);
        monitorValue = getModeValue(1);
        reverberValue = getModeValue(2);
        ansLevel = getModeValue(3);
        voiceEffect = PrefUtils.getInt("key_sound_effect", VoiceType.DEFAULT.getValue());
        recordMode = PrefUtils.getInt("key_record_mode", 0);
        {
            DeviceFacade deviceManager = DeviceFacade.getInstance();
            deviceManager.setMonitorVolume(monitorValue);
            // reverberValue holds a step, so it is converted here; a stored 2 sends 60.
            deviceManager.setReverbLevel(progressToReverberation(reverberValue));
            deviceManager.setNoiseSuppression(Intensity.fromValue(ansLevel));
            int voiceType;
            // Applies the same 1 and 2 swap as setVoiceModify, because voiceEffect holds the
            // unswapped index.
            if (voiceEffect == 1) {
                voiceType = 2;
            } else if (voiceEffect == 2) {
                voiceType = 1;
            } else {
                voiceType = voiceEffect;
            }
            deviceManager.setVoiceType(VoiceType.fromValue(voiceType));
            // setLightState both sends the LED state and writes the preference back.
            setLightState(lightState);
            // applyRecordMode uses a fixed devocal choice for each mode rather than the devocal
            // field.
            applyRecordMode();
        }
    }

    /**
     * Sends the scene preset and music mix for recordMode: 0 gives normal CLOSE with mix on, 1
     * gives sing-along OPEN with mix on, 2 gives cantata CLOSE with mix off. Any other mode sends
     * NORMAL_OPEN and leaves the mix unchanged.
     */
    public static void applyRecordMode() {
        {
            ScenePreset scenePreset = ScenePreset.NORMAL_OPEN;
            switch (recordMode) {
                case 0://正常
                    scenePreset = ScenePreset.NORMAL_CLOSE;
                    DeviceFacade.getInstance().setMusicMix(SwitchState.OPEN);
                    break;
                case 1://和唱
                    scenePreset = ScenePreset.SING_ALONG_OPEN;
                    DeviceFacade.getInstance().setMusicMix(SwitchState.OPEN);
                    break;
                case 2://清唱
                    scenePreset = ScenePreset.CANTATA_CLOSE;
                    DeviceFacade.getInstance().setMusicMix(SwitchState.CLOSE);
                    break;
            }
            DeviceFacade.getInstance().setScenePreset(scenePreset);
        }
    }

    /**
     * Same mode mapping as applyRecordMode, but the argument picks the OPEN or CLOSE preset in
     * each of the three modes while the mix rule stays the same. Other modes still send
     * NORMAL_OPEN without touching the mix.
     */
    public static void applyRecordModeWithDevocal(boolean devocal) {
        {
            ScenePreset scenePreset = ScenePreset.NORMAL_OPEN;
            switch (recordMode) {
                case 0://正常
                    if (devocal) {
                        scenePreset = ScenePreset.NORMAL_OPEN;
                    } else {
                        scenePreset = ScenePreset.NORMAL_CLOSE;
                    }
                    DeviceFacade.getInstance().setMusicMix(SwitchState.OPEN);
                    break;
                case 1://和唱
                    if (devocal) {
                        scenePreset = ScenePreset.SING_ALONG_OPEN;
                    } else {
                        scenePreset = ScenePreset.SING_ALONG_CLOSE;
                    }
                    DeviceFacade.getInstance().setMusicMix(SwitchState.OPEN);
                    break;
                case 2://清唱
                    if (devocal) {
                        scenePreset = ScenePreset.CANTATA_OPEN;
                    } else {
                        scenePreset = ScenePreset.CANTATA_CLOSE;
                    }
                    DeviceFacade.getInstance().setMusicMix(SwitchState.CLOSE);
                    break;
            }
            DeviceFacade.getInstance().setScenePreset(scenePreset);
        }
    }

    /**
     * Returns seven defaults in this order: noise suppression, reverb step, a fixed 1, monitor,
     * light mode, light state, resolution. Scene 1 sets the light state to 1 and scene 2 sets the
     * light mode to 0, so scene 1 gives {1, 2, 1, 90, 1, 1, 1}. A new array is built on each call.
     */
    public static int[] getDefaultParams(int senceIndex) {
        int[] resultValue = {DEFAULT_ANS_LEVEL, DEFAULT_REVERBER_LEVEL,
                1, DEFAULT_MONITOR_LEVEL,
                DEFAULT_LIGHT_MODE, DEFAULT_LIGHT_STATE,
                DEFAULT_RESOLUTION};
        switch (senceIndex) {
            case 1:
                resultValue[5] = 1;
                break;
            case 2:
                resultValue[4] = 0;
                break;
        }
        return resultValue;
    }

    /**
     * Levels outside 0 to 3 return an empty string.
     */
    public static String getAnsLabel(Activity activity, int progress) {
        String describe = "";
        switch (progress) {
            case 0:
                describe = activity.getResources().getString(R.string.str_ans_close);
                break;
            case 1:
                describe = activity.getResources().getString(R.string.str_ans_low);
                break;
            case 2:
                describe = activity.getResources().getString(R.string.str_ans_middle);
                break;
            case 3:
                describe = activity.getResources().getString(R.string.str_ans_high);
                break;
        }
        return describe;
    }

    /**
     * index must be 0 to 3, or the array access throws.
     */
    public static int getSenceTitleRes(int index) {
        return senceTitleRes[index];
    }

    public static int getSenceDetailRes(int index) {
        return senceDetailRes[index];
    }

    /**
     * Refreshes lightState from preferences, with the current field as the fallback, so the stored
     * value must be 0 to 2.
     */
    public static int getLightNameRes() {
        lightState = PrefUtils.getInt("key_light_state", lightState);
        return lightNameRes[lightState];
    }

    public static int getResolutionNameRes() {
        return resolutionNameRes[getResolutionIndex()];
    }

    /**
     * The stored preference wins over the field; the field is used only when nothing is stored.
     */
    public static int getResolutionIndex() {
        resolutionIndex = PrefUtils.getInt("key_resolution", resolutionIndex);
        return resolutionIndex;
    }

    /**
     * devocalNameRes has one entry, so only devocalAutoType 0 has a name.
     */
    public static int getDevocalNameRes() {
        return devocalNameRes[devocalAutoType];
    }

}
