/*
 * Holds the recording audio format, free-space thresholds, intent extra keys and broadcast action
 * names shared by the activities and the recording service.
 */
package com.solvifen;

/**
 * Recording-related constants
 */
public class RecordConstants {
    // Audio sampling parameters
    public static final int SAMPLE_RATE = 44100;
    /**
     * With 16-bit samples (2 bytes each), these values give the PCM_BYTE_RATE arithmetic below.
     */
    public static final int CHANNEL_COUNT = 2;
    /**
     * Equals 44100 samples/s × 2 channels × 2 bytes, which is 176400.
     */
    public static final int PCM_BYTE_RATE = 176400;
    /**
     * Two byte thresholds: MIN_FREE_BYTES is lower than WARNING_FREE_BYTES, so a warning level is
     * reached before the minimum.
     */
    public static final int MIN_FREE_BYTES = 2160000;
    public static final int WARNING_FREE_BYTES = 4860000;
    public static final String MIC_DEVICE_NAME = "MicDevice";

    // Extra keys for Intent/Service communication
    public static class ExtraKeys {
        /**
         * Keys for intent extras; ABSActivity reads DEVICE_NAME_KEY from command and modify-device
         * broadcasts.
         */
        public static final String KEY_URL = "key_url";
        public static final String DEVICE_NAME_KEY = "device_name";
        public static final String CONNECT_STATE_KEY = "connect_state";
        public static final String AUTO_RECORD_KEY = "auto_record";
        public static final String BASIC_KEY = "key_basic";
        public static final String OBJ_KEY = "key_obj";
    }

    // Action names for Broadcast communication
    public static class ActionNames {
        /**
         * ABSActivity registers every action here except ACTION_VOLUME_MODIFY; matching is by
         * exact string, so a sender must use these constants verbatim.
         */
        public static final String ACTION_COMMAND = "action_command_bulet_alaya";
        public static final String ACTION_MODIFY_DEVICE = "action_modify_device_alaya";
        public static final String ACTION_PRESS_HOME = "action_press_home_alaya";
        public static final String ACTION_VOLUME_MODIFY = "action_volume_modify_alaya";
        public static final String ACTION_BATTERY_MODIFY = "action_battery_modify_alaya";
        public static final String ACTION_USABLE_SPACE = "ACTION_USABLE_SPACE_ALAYA";
    }
}
