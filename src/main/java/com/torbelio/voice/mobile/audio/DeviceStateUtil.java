/*
 * Reads and writes device settings: the LED mode and the camera filter index live in a private
 * SharedPreferences file, while the automatic devocal flag goes through SceneUtils. The apply
 * methods push a setting to the device facade or to a camera view.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.common.AppConstants;
import com.solvifen.alaya.video.filter.FilterConfigs;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.LedState;

/**
 * 存取alaya 配置信息
 */
public class DeviceStateUtil {

    private static final String TAG = "DeviceStateUtil";

    /**
     * Created on first use from the application context and cached for later calls.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = ApiUtil.getContext().getSharedPreferences("alaya_device_state_name", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 通过状态改变灯的开关
     *
     * @param state 0闪烁 1呼吸 2关闭
     */
    public static void applyLightState(int state) {
        // Any state other than 1 or 2, including 0, ends as TWINKLE.
        LedState ledState = LedState.TWINKLE;
        switch (state) {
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
        DeviceFacade.getInstance().setLedState(ledState);

    }

    public static int getLightState() {
        // Defaults to 0 when nothing is stored; unlike getCameraFilter, the value is not
        // range-checked.
        return PrefsHelper.getInt(getPreferences(), "alaya_set_light", 0);
    }

    public static void setLightState(int position) {
        PrefsHelper.putInt(getPreferences(), "alaya_set_light", position);
    }

    /**
     * 获取到存储的滤镜位置，判断下是否合法，若不合法则为0
     */
    public static int getCameraFilter() {
        int cameraFilter = PrefsHelper.getInt(getPreferences(), "camera_filter", 0);
        // A negative index, or one at or past the length of CONFIGS, falls back to 0; for example,
        // a stored 7 with 5 configs returns 0.
        if (cameraFilter < 0 || cameraFilter >= FilterConfigs.CONFIGS.length) {
            cameraFilter = 0;
        }
        return cameraFilter;
    }

    public static void setCameraFilter(int position) {
        PrefsHelper.putInt(getPreferences(), "camera_filter", position);
    }


    /**
     * view为空不做处理
     * 延迟100ms后应用存储的滤镜
     */
    public static void applyCameraFilter(final CameraRecordGLSurfaceView cameraView) {
        if (cameraView != null) {
            // The filter index is read when the delayed runnable runs 100 ms later, so a
            // setCameraFilter call in between takes effect.
            ApiUtil.getHandler().postDelayed(() -> {
                cameraView.setFilterWithConfig(FilterConfigs.CONFIGS[getCameraFilter()]);
            }, 100);
        }
    }


    /**
     * 获取自动人声去除状态
     */
    public static int getDevocalAutoState(){
        return SceneUtils.getSceneParam("alaya_set_check", AppConstants.OPEN_STATE_VALUE);
    }

    /**
     * 设置自动人声去除
     */
    public static void setDevocalAutoState(int value){
        SceneUtils.saveSceneParam("alaya_set_check", value);
    }

}
