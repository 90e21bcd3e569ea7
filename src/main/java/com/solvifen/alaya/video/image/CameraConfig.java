/*
 * Static tables for the video screen. The three filter arrays are indexed together, so entry i of
 * each describes the same filter. Three record sizes are chosen by index, and applyResolution
 * passes one of them to the recording view, first value as width and second as height.
 */
package com.solvifen.alaya.video.image;

import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.torbelio.record.R;

/**
 * 滤镜表与录制分辨率
 */
public class CameraConfig {

    /**
     * Each entry is passed on as a filter configuration; filterNames and filterIndexTexts hold the
     * label and the "i/6" position for the same index, so all three arrays must keep the same six
     * entries in the same order.
     */
    public static final String[] filterConfigs = {
            "",
            "@adjust saturation 1.3 @adjust brightness 0.05",
            "@adjust whitebalance -0.3 1.0",
            "@adjust saturation 0",
            "@adjust contrast 1.25 @adjust saturation 1.2",
            "@adjust contrast 0.8 @adjust brightness 0.1"};

    public static final int[] filterNames = {
            R.string.video_filter_original,
            R.string.video_filter_warm,
            R.string.video_filter_cool,
            R.string.video_filter_mono,
            R.string.video_filter_vivid,
            R.string.video_filter_fade};

    public static final String[] filterIndexTexts = {"1/6", "2/6", "3/6", "4/6", "5/6", "6/6"};

    // 0 high, 1 middle, 2 low, as the bit rates of CameraRecordGLSurfaceView.recordWithResolution
    private static final int[][] resolutions = {{1080, 1920}, {720, 1280}, {480, 640}};

    /**
     * Only indexes 0 to 2 exist; any other index throws ArrayIndexOutOfBoundsException. The array
     * itself is returned, not a copy.
     */
    public static int[] getResolution(int index) {
        return resolutions[index];
    }

    public static void applyResolution(CameraRecordGLSurfaceView view, int[] resolution) {
        view.setRecordSize(resolution[0], resolution[1]);
    }
}
