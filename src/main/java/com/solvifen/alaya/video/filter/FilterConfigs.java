package com.solvifen.alaya.video.filter;

import com.solvifen.alaya.video.image.CameraConfig;

/**
 * The filter table under the name the settings read it by.
 */
public class FilterConfigs {
    /**
     * This is the same array as CameraConfig.filterConfigs, so its indexes match filterNames.
     */
    public static final String[] CONFIGS = CameraConfig.filterConfigs;
}
