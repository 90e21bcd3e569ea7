package com.torbelio.library.audio.effect;

import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.ScenePreset;
import com.torbelio.voice.mobile.config.Constants.SceneMode;

/**
 * Sends a scene's sound preset to the headset. The four scenes are normal, dry, sing-along and
 * cantata, in the order of SceneMode.
 */
public class EffectManager {

    /**
     * A name that is no SceneMode is taken as the first scene, as a device with no saved scene is.
     */
    public static void applyScene(String sceneName) {
        // The default, also for null or an unknown name.
        ScenePreset preset = ScenePreset.NORMAL_CLOSE;
        // Compared with the constant's toString, so the name must match exactly, case included.
        if (SceneMode.SECOND_MODE.toString().equals(sceneName)) {
            preset = ScenePreset.DRY_CLOSE;
        } else if (SceneMode.THIRD_MODE.toString().equals(sceneName)) {
            preset = ScenePreset.SING_ALONG_CLOSE;
        } else if (SceneMode.FOURTH_MODE.toString().equals(sceneName)) {
            preset = ScenePreset.CANTATA_CLOSE;
        }
        DeviceFacade.getInstance().setScenePreset(preset);
    }
}
