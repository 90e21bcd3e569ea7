package com.solvifen.alaya.video.lib.util;

/**
 * 视频界面的固定颜色
 */
public class ThemeColors {
    // translucent black behind the mode tips
    public static int TIPS_BACKGROUND_COLOR = 0x99000000;
}
