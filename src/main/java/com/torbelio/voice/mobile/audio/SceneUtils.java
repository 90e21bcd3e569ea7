/*
 * Stores the selected scene per device in one preference file keyed by device name, maps a device
 * and scene to that scene's parameter file, and reads and writes scene parameters and the saved
 * system volume there. The device name comes from DeviceFacade on each call, so all lookups follow
 * the device currently reported. applyCurrentScene reapplies the saved scene, light state and auto
 * vocal separation to the device.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.audio.effect.EffectManager;
import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.config.Constants;
import com.torbelio.voice.mobile.config.Constants.SceneMode;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.SwitchState;

public class SceneUtils {

	private static final String TAG = "SenceSetUtil";
	/**
	 * Created lazily on first use and reused after that.
	 */
	private static SharedPreferences scenePrefs;
	
	private static SharedPreferences getScenePrefs() {
        if (scenePrefs == null) {
			scenePrefs = ApiUtil.getContext().getSharedPreferences("alaya_current_scene_select", Context.MODE_PRIVATE);
		}
		return scenePrefs;
    }

	public static String getScene(String device) {
        // A device with no saved scene reads as FIRST_MODE.
        return PrefsHelper.get(getScenePrefs(), device, SceneMode.FIRST_MODE.toString());
	}
	
	public static String getCurrentScene() {
		return getScene(getDeviceName());
	}
	
	private static void saveScene(String device, String sence) {
		PrefsHelper.put(getScenePrefs(), device, sence);
	}
	
	public static void setScene(String sence) {
		saveScene(getDeviceName(), sence);
	}

	/**
	 * 将当前已保存的场景参数应用
	 */
	public static void applyCurrentScene() {
		//	设置场景
		EffectManager.applyScene(getCurrentScene());
		//	设置灯光
		int light = DeviceStateUtil.getLightState();
		// Resends the stored light state so the device matches it.
		DeviceStateUtil.setLightState(light);
		//	设置自动人声分离的状态
		int separate = DeviceStateUtil.getDevocalAutoState();
		// Any stored value other than STATE_OPEN turns auto separation off.
		DeviceFacade.getInstance().setAutoDevocal(separate == Constants.STATE_OPEN ? SwitchState.OPEN : SwitchState.CLOSE);
	}
	
	
	/**
	 * Re-derived on every call, so changing the scene or device switches which file later reads
	 * and writes use.
	 */
	private static String getSceneParamSpName() {
		String device = getDeviceName();
		String scene = getScene(device);
		String name = "";
		// For example, if the device's saved scene equals FOURTH_MODE's string, the fourth-list
		// name is used; a scene matching none of the four, or an unlisted device, leaves the name
		// empty.
		if (scene.equals(SceneMode.FIRST_MODE.toString())) {
			name = firstListSpName(device);
		} else if (scene.equals(SceneMode.SECOND_MODE.toString())) {
			name = secondListSpName(device);
		} else if (scene.equals(SceneMode.THIRD_MODE.toString())) {
			name = thirdListSpName(device);
		} else if (scene.equals(SceneMode.FOURTH_MODE.toString())) {
			name = fourthListSpName(device);
		}
		return name;
	}
	
	
	public static SharedPreferences getSceneParamPrefs() {
		String spName = getSceneParamSpName();
        // The name from getSceneParamSpName is passed on unchanged, including when it is empty.
        return ApiUtil.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

	
	public static SharedPreferences getFirstListPrefs(String device) {
        return ApiUtil.getContext().getSharedPreferences(firstListSpName(device), Context.MODE_PRIVATE);
    }
	
	
	public static SharedPreferences getSecondListPrefs(String device) {
        return ApiUtil.getContext().getSharedPreferences(secondListSpName(device), Context.MODE_PRIVATE);
    }
	
	
	public static SharedPreferences getThirdListPrefs(String device) {
        return ApiUtil.getContext().getSharedPreferences(thirdListSpName(device), Context.MODE_PRIVATE);
    }
	
	
	public static SharedPreferences getFourthListPrefs(String device) {
        return ApiUtil.getContext().getSharedPreferences(fourthListSpName(device), Context.MODE_PRIVATE);
    }
	
	/**
	 * Device names must match exactly and case-sensitively; any other name returns "".
	 */
	public static String firstListSpName(String device) {
		String name = "";
		if ("Sabine ALAYA".equals(device)) {
			name = "alaya_sence_first_list";
		} else if ("Sabine ALAYA Pro".equals(device)) {
			name = "alaya_pro_sence_first_list";
		} else if ("Sabine MIKE".equals(device)) {
			name = "mike_sence_first_list";
		} else if ("Sabine SMIC".equals(device)) {
			name = "smic_sence_first_list";
		} else if ("Sabine SOLO".equals(device)) {
			name = "kmic_sence_first_list";
		}
		return name;
	}

	public static String secondListSpName(String device) {
		String name = "";
		if ("Sabine ALAYA".equals(device)) {
			name = "alaya_sence_second_list";
		} else if ("Sabine ALAYA Pro".equals(device)) {
			name = "alaya_pro_sence_second_list";
		} else if ("Sabine MIKE".equals(device)) {
			name = "mike_sence_second_list";
		} else if ("Sabine SMIC".equals(device)) {
			name = "smic_sence_second_list";
		} else if ("Sabine SOLO".equals(device)) {
			name = "kmic_sence_second_list";
		}
		return name;
	}

	public static String thirdListSpName(String device) {
		String name = "";
		if ("Sabine ALAYA".equals(device)) {
			name = "alaya_sence_third_list";
		} else if ("Sabine ALAYA Pro".equals(device)) {
			name = "alaya_pro_sence_third_list";
		} else if ("Sabine MIKE".equals(device)) {
			name = "mike_sence_third_list";
		} else if ("Sabine SMIC".equals(device)) {
			name = "smic_sence_third_list";
		} else if ("Sabine SOLO".equals(device)) {
			name = "akmic_sence_third_list";
		}
		return name;
	}

	public static String fourthListSpName(String device) {
		String name = "";
		if ("Sabine ALAYA".equals(device)) {
			name = "alaya_sence_fourth_list";
		} else if ("Sabine ALAYA Pro".equals(device)) {
			name = "alaya_pro_sence_fourth_list";
		} else if ("Sabine MIKE".equals(device)) {
			name = "mike_sence_fourth_list";
		} else if ("Sabine SMIC".equals(device)) {
			name = "smic_sence_fourth_list";
		} else if ("Sabine SOLO".equals(device)) {
			name = "kmic_sence_fourth_list";
		}
		return name;
	}
	
	/**
	 * Written to the file of the scene selected at the time of the call.
	 */
	public static void saveSceneParam(String key, int value) {
		SharedPreferences prefs = getSceneParamPrefs();
        PrefsHelper.put(prefs, key, value);
	}
	
	
	public static int getSceneParam(String key, int defaultVlaue) {
		SharedPreferences prefs = getSceneParamPrefs();
        return PrefsHelper.get(prefs, key, defaultVlaue);
	}
	
	public static void restoreSysVolume() {
		SharedPreferences prefs = getSceneParamPrefs();
		int normalVoice = ActivityChecks.getCurrentVolume();
        // With no stored value the default is the current volume, so the call just sets the volume
        // it already has; negative stored values are skipped.
        int voice = PrefsHelper.get(prefs, "sys_voice", normalVoice);
        if (voice >= 0) {
			ActivityChecks.setCurrentVolume(voice);
		}
	}
	
	public static void saveSysVolume() {
		SharedPreferences prefs = getSceneParamPrefs();
		int normalVoice = ActivityChecks.getCurrentVolume();
        // Saved in the current scene's file, so restoreSysVolume finds it only under the same
        // device and scene.
        PrefsHelper.put(prefs, "sys_voice", normalVoice);
	}
	
	public static boolean isProOrAlayaFourthMode(String device) {
		String sence = getScene(device);
		// The non-short-circuit | binds tighter than &&, so this is FOURTH_MODE && (first name |
		// second name): true only for one of the two named devices in FOURTH_MODE, false for any
		// other device.
		if (SceneMode.FOURTH_MODE.toString().equals(sence) &&
				("Sabine ALAYA Pro".equals(device))
				| "Sabine ALAYA".equals(device)) {
			return true;
		} else {
			return false;
		}
		
	}

	public static String getDeviceName() {
		// Called by most lookups here, so each one reflects the device reported at that moment.
		return DeviceFacade.getInstance().getDeviceInfo().getDeviceName();
	}
}
