/*
 * Helpers around android.hardware.Camera that find cameras by facing, choose a preview size and
 * frame-rate range, work out the preview rotation, and read exposure, zoom and flash settings. The
 * size and fps helpers work on a Camera or Parameters passed in. The setting getters instead read
 * the current parameters from the CameraHolder singleton and return null, 0 or an empty string
 * when no parameters are available or the read throws. getOptimalPreviewSize builds on
 * getPreviewSizes and falls back to getLargestSize. getDisplayOrientation combines the sensor
 * orientation with getDisplayRotationDegrees.
 */
package com.solvifen.alaya.video.lib.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.solvifen.alaya.core.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * camera的一些配置
 */

public class CameraUtils {

    /**
     * This is an instance field, so only the instance logging methods can use it as the log tag.
     */
    private final String TAG = CameraUtils.class.getSimpleName();

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean isBackFacing(int cameraID) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, cameraInfo);
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Scans every camera and keeps overwriting the result, so it returns the highest-indexed
     * back-facing camera, or 0 when none faces back.
     */
    public static int getDefaultCameraId() {
        int defaultCameraID = 0;
        int camerasCnt = getCameraCount();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < camerasCnt; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraID = i;
            }
        }
        return defaultCameraID;
    }

    /**
     * Logs the given camera's recordable sizes once per camera on the device, formatted by
     * formatSizes.
     */
    public void logSupportedVideoSizes(Camera mCamera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
            Camera.getCameraInfo(camNo, cameraInfo);
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> previewSIzes = params.getSupportedVideoSizes();
            // null means the camera records at its preview sizes.
            if (previewSIzes == null) {
                previewSIzes = params.getSupportedPreviewSizes();
            }
            LogUtils.d(TAG, "getSupportCameraInfo: " + formatSizes(previewSIzes));
        }
    }

    /**
     * Joins sizes as "640x480,1280x720", with a comma only between entries; an empty iterable
     * gives an empty string.
     */
    public String formatSizes(Iterable<Camera.Size> sizes) {
        StringBuilder s = new StringBuilder();
        for (Camera.Size size : sizes) {
            if (s.length() != 0)
                s.append(",");
            s.append(size.width).append('x').append(size.height);
        }
        return s.toString();
    }


    @SuppressLint("NewApi")
    public static List<Camera.Size> getPreviewSizes(Camera camera) {
        // Returns null both below API 11 and for a null camera, so callers must treat null as "no
        // list".
        if (Build.VERSION.SDK_INT < 11 || camera == null)
            return null;
        return camera.getParameters().getSupportedPreviewSizes();
    }


    /**
     * 获取设备当前可支持的曝光补偿, 获取失败时返回null.
     *
     * @return 曝光补偿值范围。
     */
    public static List<Integer> getExposureCompensations() {
        // Synchronization is not needed here; the other getters are synchronized on the
        // CameraUtils class.
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null)
            return null;
        List<Integer> exposComp = new ArrayList<>();
        try {
            int minExposComp = parameters.getMinExposureCompensation();
            int maxExposComp = parameters.getMaxExposureCompensation();
            // Lists values from max down to min; for example, min -3 and max 3 give [3, 2, 1, 0,
            // -1, -2, -3]. The values are steps, not EV.
            for (int value = maxExposComp; value >= minExposComp; value--) {
                exposComp.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read returns null rather than a partial list.
            exposComp = null;
        }
        return exposComp;
    }

    /**
     * 获取设备当前的曝光补偿, 获取失败时返回0.
     *
     * @return 当前曝光补偿值。
     */
    public synchronized static float getExposureCompensation() {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null)
            return 0.0f;
        float exposComp = 0.0f;
        try {
            // The API returns an int step index, which is widened to float here.
            exposComp = parameters.getExposureCompensation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exposComp;
    }

    /**
     * 获取设备当前可支持的最大缩放级别
     *
     * @return 最大缩放级别
     */
    public synchronized static int getMaxZoom() {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null)
            return 0;
        int maxZoom = 0;
        try {
            // Stays 0 if the read throws, the same as when no parameters exist.
            maxZoom = parameters.getMaxZoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxZoom;
    }

    /**
     * 获取设备当前显示尺寸的缩放级别
     *
     * @return 当前缩放级别
     */
    public synchronized static int getZoom() {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null)
            return 0;
        int zoom = 0;
        try {
            zoom = parameters.getZoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zoom;
    }


    /**
     * 获取当前设备闪光灯模式
     *
     * @return 当前闪光灯模式。
     */
    public synchronized static String getFlashMode() {
        Camera.Parameters parameters = CameraHolder.getInstance().getParameters();
        if (parameters == null)
            return "";
        // Stays "" if the read throws.
        String flashMode = "";
        try {
            flashMode = parameters.getFlashMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flashMode;
    }


    /**
     * 从设备支持的预览帧率列表中获得最优帧率
     *
     * @param params 照相机参数
     * @return 最优帧率
     */
    public static int[] getBestFpsRange(Camera.Parameters params) {
        int[] bestFps = null;
        if (null == params)
            return bestFps;
        List<int[]> fpsRangeList = getPreviewFpsRanges(params);
        if (null != fpsRangeList) {
            int maxFps = 0;
            for (int[] range : fpsRangeList) {
                // Ranges are ranked by the sum of their min and max, in the API's fps×1000 units.
                // For example, [15000,30000] sums to 45000 and [30000,30000] sums to 60000, so the
                // latter wins. On a tie the earlier range is kept, because the comparison is
                // strict.
                int currentMaxFps = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] + range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                if (currentMaxFps > maxFps) {
                    maxFps = currentMaxFps;
                    bestFps = range;
                }
            }
        }
        return bestFps;
    }

    /**
     * 获得设备当前支持的预览帧率范围
     *
     * @param params 照相机参数
     * @return 预览帧率范围
     */
    public static List<int[]> getPreviewFpsRanges(Camera.Parameters params) {
        if (Build.VERSION.SDK_INT < 11 || null == params)
            return null;
        // Returns null under the same conditions as getPreviewSizes, which getBestFpsRange checks
        // before looping.
        return params.getSupportedPreviewFpsRange();
    }

    /**
     * 获得最优的预览尺寸
     *
     * @param camera        照相机
     * @param displayWidth  显示宽
     * @param displayHeight 显示高
     * @return 最优的预览尺寸
     */

    public static Camera.Size getOptimalPreviewSize(Camera camera, int displayWidth, int displayHeight) {
        List<Camera.Size> previewSizes = getPreviewSizes(camera);
        if (null == previewSizes)
            return null;
        Camera.Size optimalSize = null;
        int minWDiff = Integer.MAX_VALUE;
        for (Camera.Size size : previewSizes) {
            // Only sizes at least as large as the display in both dimensions are considered, so
            // width and height must be given in the same orientation as the camera sizes.
            if (size.width < (displayWidth)
                    || size.height < (displayHeight))
                continue;
            int nWDiff = Math.abs(displayWidth - size.width);
            // 限定宽高比不小于3:2
            if (nWDiff < minWDiff && size.width / (float) size.height >= 1.5) {
                minWDiff = nWDiff;
                optimalSize = size;
            }
        }
        if (null == optimalSize)
            optimalSize = getLargestSize(previewSizes, displayWidth, displayHeight);
        return optimalSize;
    }

    /**
     * 获得宽度最大的尺寸
     *
     * @param sizes         sizes列表
     * @param displayWidth  显示宽
     * @param displayHeight 显示高
     * @return 宽度最大的尺寸
     */
    public static Camera.Size getLargestSize(List<Camera.Size> sizes, int displayWidth, int displayHeight) {
        Camera.Size size, optimalSize = null;
        int maxWithd = 0;
        // Expects a non-empty list. On equal widths, the first such size is kept.
        for (int i = 0, l = sizes.size(); i < l; i++) {
            size = sizes.get(i);
            if (size.width > maxWithd) {
                maxWithd = size.width;
                optimalSize = size;
            }
        }
        if (optimalSize.width < displayWidth || optimalSize.height < displayHeight) {
            int w = optimalSize.width;
            int h = optimalSize.height;
        }
        return optimalSize;
    }

    /**
     * 获得照相机旋转角度
     *
     * @param activity        界面
     * @param defaultCameraId 照相机id
     * @return 照相机旋转角度
     */
    public static int getDisplayOrientation(Activity activity, int defaultCameraId) {
        int rotation;
        // Cameras expose no sensor orientation info here before API 9, so 0 is returned.
        if (Build.VERSION.SDK_INT > 8) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(defaultCameraId, cameraInfo);
            rotation = getDisplayRotationDegrees(activity);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For a front camera the sum is mirrored. For example, orientation 270 with
                // display 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
                rotation = (cameraInfo.orientation + rotation) % 360;
                rotation = (360 - rotation) % 360;
            } else {
                // Adding 360 keeps the value non-negative. For example, back orientation 90 with
                // display 270 gives (90-270+360)%360 = 180.
                rotation = (cameraInfo.orientation - rotation + 360) % 360;
            }
        } else {
            rotation = 0;
        }
        return rotation;
    }

    /**
     * 获得界面旋转角度
     *
     * @param activity 界面
     * @return 界面旋转角度
     */
    public static int getDisplayRotationDegrees(Activity activity) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Maps the Surface rotation constants to degrees; any other value leaves 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }
}
