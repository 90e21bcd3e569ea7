/*
 * Reads and writes monitor volume, reverberation and music mix in the preference file of the
 * current device's selected scene, and pushes them to the device. applySettings loads the three
 * values with their defaults and sends them together with fixed mic gain, noise suppression and an
 * open monitor switch.
 */
package com.torbelio.voice.mobile.audio;

import android.content.SharedPreferences;

import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.voice.mobile.config.Constants;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.Intensity;
import com.solvifen.swiss.settings.SwitchState;

public class MonitorSettings {

	/**
	 * Overwritten on every getMonitorPrefs call; it only holds the last file looked up.
	 */
	private static SharedPreferences settingsPrefs;
	private static int defaultMix = Constants.STATE_OPEN;
	private static int defaultIndex = 2;
	private static int defaultMonitor = 80;
	
	public static SharedPreferences getMonitorPrefs() {
		// Looked up on each call, so the current scene's and device's file is read and saved.
		settingsPrefs = SceneUtils.getSceneParamPrefs();
		return settingsPrefs;
    }
	
	
	public static int[] loadMonitorSettings() {
		SharedPreferences prefs = getMonitorPrefs();
		// Order matters: index 0 monitor (default 80), 1 reverberation (20), 2 mix (STATE_OPEN);
		// pushToDevice reads this order.
		int[] result = new int[]{defaultMonitor, 20, defaultMix};
		result[0] = PrefsHelper.get(prefs, "alaya_set_monitor", defaultMonitor);
		result[1] = PrefsHelper.get(prefs, "alaya_set_reverberation", 20);
		result[2] = PrefsHelper.get(prefs, "alaya_set_mix", defaultMix);
		LogUtils.e("ControlList", "MONITOR = " + result[0]);
		LogUtils.e("ControlList", "REVERBERATION = " + result[1]);
		LogUtils.e("ControlList", "MIX = " + result[2]);
		return result;
	}
	
	
	public static void saveSetting(String key, int value) {
		SharedPreferences prefs = getMonitorPrefs();
		LogUtils.e("ControlList", "key = " + key + " --- value = " + value);
		PrefsHelper.put(prefs, key, value);
	}
	
	
	
	public static void applySettings() {
		pushToDevice(loadMonitorSettings());
	}
	
	/**
	 * 将参数应用到设备
	 * 
	 * @param vals int[3]
	 */
	private synchronized static void pushToDevice(int[] vals) {
		DeviceFacade manager = DeviceFacade.getInstance();
		// These three are fixed and do not come from stored settings.
		manager.setMonitorSwitch(SwitchState.OPEN);
		manager.setMicGain(70);
		manager.setNoiseSuppression(Intensity.MEDIUM);
		manager.setMonitorVolume(vals[0]);
		manager.setReverbLevel(vals[1]);
		// Any stored mix value other than STATE_OPEN closes the music mix.
		manager.setMusicMix(Constants.STATE_OPEN == vals[2] ? SwitchState.OPEN : SwitchState.CLOSE);
	}
	
	

}
