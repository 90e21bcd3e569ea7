/*
 * Holds shared string keys for device types, the stored scene list and per-device scene selection,
 * plus the enum of scene types.
 */
package com.solvifen.alaya.audio.util;

public class AudioConstants {




    public static final String LOCAL_DEVICE_TYPE = "LOCAL_DEVICE";

    public static final String BLUETOOTH_DEVICE_TYPE = "BLUETOTH_DEVICE";

    public static final String SCENE_LIST_KEY = "ALAYA_SCENE_LIST";

    public static final String SCENE_SELECTION_SMIC_KEY = "alaya_set_scene_selection_smic";

    public static final String SCENE_SELECTION_PRO_KEY = "alaya_set_scene_selection_pro";

    public static final String SCENE_SELECTION_SILVER_KEY = "alaya_set_scene_selection_silver";

    public static final String SCENE_SELECTION_M_MIKE_KEY = "alaya_set_scene_selection_m_mike";

    /**
     * Reordering these constants changes their ordinal() values, so any ordinal stored elsewhere
     * would then map to a different scene.
     */
    public enum SceneType {
        CHAT,
        INSTRUMENT,
        SING,
        OUTDOOR,
        INTERVIEW,
        ASMR,
        STUDIO
    }


}
