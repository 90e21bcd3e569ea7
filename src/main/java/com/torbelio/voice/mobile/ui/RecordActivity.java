/*
 * Runs a recording screen that captures either audio alone or camera video together with an
 * optional accompaniment track; the inherited autoOpenCamera flag picks the mode. createRecorder
 * builds a RecordVideoManager or a RecordAudioManager for that mode and hands it the accompaniment
 * path held in basicPath. switchCameraMode swaps the recorder, the camera preview and the visible
 * controls whenever the mode flips, and in camera mode horizontal swipes on the root layout step
 * through the camera filters. Delayed handler messages show and hide tips and the filter label,
 * and four seek bars read and write the AudioParamHelper mode values 0 to 3.
 */
package com.torbelio.voice.mobile.ui;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.media2.ScreenUtils;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.common.VolumeObserver;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.audio.BitmapUtil;
import com.torbelio.voice.mobile.audio.DeviceStateUtil;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.audio.ViewAnimations;
import com.torbelio.voice.mobile.widget.dialog.DialogHelper;
import com.torbelio.voice.mobile.widget.dialog.DismissListener;
import com.solvifen.recorder.RecordAudioManager;
import com.solvifen.recorder.RecordController;
import com.solvifen.recorder.RecordVideoManager;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.ResourceUtils;
import com.solvifen.alaya.video.image.CameraConfig;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.solo.R;

//录音录屏类页面
public class RecordActivity extends BaseRecordActivity implements View.OnClickListener, View.OnTouchListener, DismissListener {
    private View rootLayout;
    private View audioLayout;
    private View tipRecordView, tipDevocalView, tipWorkView;
    private ImageView topLeftIcon;
    private TextView topLeftText;
    private FrameLayout topSwapLayout;
    private FrameLayout topMeLayout;
    private FrameLayout topListLayout;
    /**
     * Starts fully transparent; onRecordStarted raises its alpha to 1 and blinks it, and
     * onRecordStopped cancels the blink and drops the alpha back to 0.
     */
    private View pointView;
    private LinearLayout timeLayout;
    private LinearLayout musicInfoLayout;
    private TextView musicInfoText;
    private ImageView deleteMusicIcon;
    private LinearLayout filterLayout;
    private LinearLayout filterAnimalLayout;
    private TextView filterIndexText;
    private TextView filterNameText;
    private View bottomLayout;
    private View controlMusicView;
    private View controlSceneView;
    private View controlVoiceView;
    private View controlCameraView;
    private ImageView controlRecordIcon;
    private ImageView addMusicIcon;
    private ImageView cameraStatusIcon;

    private View audioSettingsBottom;
    private TextView musicProText, monitorProText;
    private TextView reverbLevelText, ansLevelText;
    private SeekBar musicSeekBar, monitorSeekBar;
    private SeekBar reverbSeekBar, ansSeekBar;

    private AudioWave audioWave;
    private CameraRecordGLSurfaceView cameraView;
    private SoundDanceView volumeLeftView, volumeRightView;
    /**
     * Built on the first filter change made in camera mode and reused for every later one.
     */
    private AnimatorSet pointAnimator;

    //屏幕宽度
    private int screenWidth = ResourceUtils.getScreenSize().x;
    //用户滑动停止开始位置
    private int touchStartX = -1;
    //确定当前滤镜id
    private int filterIndex = 0;
    //滤镜数量
    private int filterCount = 6;
    /**
     * Signed horizontal distance of the last swipe, end x minus start x; a positive value is a
     * rightward swipe and selects the previous filter.
     */
    private int offset;

    /**
     * handleMessage dispatches on these codes; MSG_SHOW_VIEW and MSG_HIDE_VIEW carry their target
     * view in Message.obj.
     */
    private static final int MSG_HIDE_FILTER = 7000;
    private static final int MSG_SHOW_VIEW = 7001;
    private static final int MSG_HIDE_VIEW = 7002;

    private static final int MSG_SHOW_TIP = 7004;
    private static final int DELAY_TIP_MS = 500;

    //记录录像是否因页面暂停而被中断
    private static boolean cameraWasActive;

    /**
     * Created once in onCreate and unregistered in onDestroy.
     */
    private VolumeObserver volumeObserver;
    private OrientationEventListener orientationListener;
    // 监听音量变化的回调
    private VolumeObserver.VolumeListener volumeListener = new VolumeObserver.VolumeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            // Multiplying before dividing keeps the integer result on a 0 to 100 scale: volume 7
            // with a maximum of 15 gives 700 / 15 = 46, whereas 7 / 15 would truncate to 0 first.
            musicSeekBar.setProgress(volume * 100 / volumeObserver.getMaxVolume());
        }
    };

    public static final float BASE_SCALE = 13.2F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullScreen flag selects between two layouts, and both must contain every view id
        // that initView looks up.
        setContentView(KsongApplication.fullScreen ? R.layout.act_record_all : R.layout.act_record);
        initView();
        initData();
        setupOrientationListener();
        if (volumeObserver == null) {
            volumeObserver = new VolumeObserver(mActivity);
        }
        // The listener is attached only after initView, so musicSeekBar already exists when the
        // first volume callback arrives.
        volumeObserver.setVolumeListener(volumeListener);
        volumeObserver.register();
        ScreenUtils.configureWindow(mActivity, false);
    }

    /**
     * 监听当前手机方向已修改录像时保存视频方向。
     **/
    private void setupOrientationListener() {
        // Maps the sensor angle onto 0, 90, 180 or 270. For example, 95 gives 90, while 5 or 355
        // gives 0. An angle such as 45 falls inside 10 to 350 but outside every band, so rotation
        // keeps its previous value. The rotation is later passed to the camera view when a video
        // recorder is created.
        orientationListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat; returning early keeps
                // the last known rotation.
                if (orientation == ORIENTATION_UNKNOWN) {//边界处理
                    return;
                }
                if (orientation <= 350 && orientation >= 10) {
                    if (orientation > 80 && orientation < 100) {
                        rotation = 90;
                    } else if (orientation > 170 && orientation < 190) {
                        rotation = 180;
                    } else if (orientation > 260 && orientation < 280) {
                        rotation = 270;
                    }
                } else {
                    rotation = 0;
                }
            }
        };
        // On devices without an orientation sensor the listener is disabled, so rotation keeps
        // whatever value it already has; otherwise it listens until onDestroy.
        if (!orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        } else {
            orientationListener.enable();
        }
    }

    @Override
    public void initView() {
        // Every view is looked up first, because the steps that follow (binding listeners,
        // applying a filter, restoring levels) touch several of these views at once.
        tipRecordView = ApiUtil.findView(mActivity, R.id.tv_tip_record);
        tipDevocalView = ApiUtil.findView(mActivity, R.id.tv_tip_devoceal);
        tipWorkView = ApiUtil.findView(mActivity, R.id.tv_tip_work);
        rootLayout = ApiUtil.findView(mActivity, R.id.ll_root);
        audioLayout = ApiUtil.findView(mActivity, R.id.fl_audio);
        topLeftIcon = ApiUtil.findView(mActivity, R.id.img_top_left);
        topLeftText = ApiUtil.findView(mActivity, R.id.tv_record_top_left);
        topSwapLayout = ApiUtil.findView(mActivity, R.id.fl_record_top_swap);
        topMeLayout = ApiUtil.findView(mActivity, R.id.fl_record_top_me);
        topListLayout = ApiUtil.findView(mActivity, R.id.fl_record_top_list);
        pointView = ApiUtil.findView(mActivity, R.id.view_point);
        pointView.setAlpha(0f);
        timeLayout = ApiUtil.findView(mActivity, R.id.ll_record_time);
        timeView = ApiUtil.findView(mActivity, R.id.tv_record_titme);

        musicInfoLayout = ApiUtil.findView(mActivity, R.id.ll_music_info);
        musicInfoText = ApiUtil.findView(mActivity, R.id.tv_music_info);
        deleteMusicIcon = ApiUtil.findView(mActivity, R.id.iv_delete_music);
        //滤镜布局
        filterLayout = ApiUtil.findView(mActivity, R.id.ll_fillter);
        filterAnimalLayout = ApiUtil.findView(mActivity, R.id.ll_fillter_animal);
        filterIndexText = ApiUtil.findView(mActivity, R.id.tv_filter_index);
        filterNameText = ApiUtil.findView(mActivity, R.id.tv_filter_name);

        bottomLayout = ApiUtil.findView(mActivity, R.id.fl_bottom);
        controlMusicView = ApiUtil.findView(mActivity, R.id.ll_control_music);
        addMusicIcon = ApiUtil.findView(mActivity, R.id.img_add_music);
        controlSceneView = ApiUtil.findView(mActivity, R.id.ll_control_record_scene);
        controlRecordIcon = ApiUtil.findView(mActivity, R.id.ll_control_record);
        controlVoiceView = ApiUtil.findView(mActivity, R.id.ll_control_voice);
        controlCameraView = ApiUtil.findView(mActivity, R.id.ll_control_camera_on);
        cameraStatusIcon = ApiUtil.findView(mActivity, R.id.img_camera_status);
        //音频设置
        audioSettingsBottom = ApiUtil.findView(mActivity, R.id.audio_settings_bottom);

        musicProText = ApiUtil.findView(mActivity, R.id.audio_music_pro);
        monitorProText = ApiUtil.findView(mActivity, R.id.audio_monitor_pro);
        reverbLevelText = ApiUtil.findView(mActivity, R.id.audio_reverber_level);
        ansLevelText = ApiUtil.findView(mActivity, R.id.audio_ans_level);

        musicSeekBar = ApiUtil.findView(mActivity, R.id.audio_music_seekbar);
        monitorSeekBar = ApiUtil.findView(mActivity, R.id.audio_monitor_seekbar);
        reverbSeekBar = ApiUtil.findView(mActivity, R.id.audio_reverber_seekbar);
        ansSeekBar = ApiUtil.findView(mActivity, R.id.audio_ans_seekbar);
        // The seek bar listeners are bound before restoreAudioLevels runs, so that the progress
        // changes it makes also refresh the value labels.
        bindAudioSeekBars();

        cameraView = ApiUtil.findView(mActivity, R.id.gl_surface_view);
        audioWave = ApiUtil.findView(mActivity, R.id.aw_audio_wave);
        volumeLeftView = ApiUtil.findView(mActivity, R.id.record_volume_left);
        volumeRightView = ApiUtil.findView(mActivity, R.id.record_volume_right);
        volumeLeftView.setMaxLevel(100);
        volumeRightView.setMaxLevel(100);
        cameraView.setVolumeView(volumeLeftView, volumeRightView);

        // Filter swiping depends on this listener; onTouch consumes every event so that it
        // receives the whole gesture through to ACTION_UP.
        rootLayout.setOnTouchListener(this);
        topLeftText.setOnClickListener(this);
        topSwapLayout.setOnClickListener(this);
        topMeLayout.setOnClickListener(this);
        topListLayout.setOnClickListener(this);
        deleteMusicIcon.setOnClickListener(this);
        controlMusicView.setOnClickListener(this);
        controlSceneView.setOnClickListener(this);
        controlRecordIcon.setOnClickListener(this);
        controlVoiceView.setOnClickListener(this);
        controlCameraView.setOnClickListener(this);
        applyFilter(0);
        // The record tip appears 350 ms after the screen is built and is hidden again 2500 ms
        // after that by the MSG_SHOW_TIP handler.
        handler.sendEmptyMessageDelayed(MSG_SHOW_TIP, 350);
        // This keeps the swipe index in step with filter 0, which was just applied.
        filterIndex = 0;

        restoreAudioLevels();
        // A delay of 0 makes the posted selection change in updateCameraUi run on the next pass of
        // the message loop.
        updateCameraUi(0);
    }

    // 应用滤镜并短暂显示滤镜名称
    private void applyFilter(int id) {
        // The id has to be a valid index into filterConfigs, filterNames and filterIndexTexts.
        // onTouch keeps filterIndex between 0 and filterCount - 1, so the swipe path stays in
        // range. Filter 0 shows only its name, in the index text, and clears the name text; every
        // other filter fills in both.
        cameraView.setFilterWithConfig(CameraConfig.filterConfigs[id]);
        if (id == 0) {
            filterIndexText.setText(CameraConfig.filterNames[id]);
            filterNameText.setText("");
        } else {
            filterNameText.setText(CameraConfig.filterNames[id]);
            filterIndexText.setText(CameraConfig.filterIndexTexts[id]);
        }
        //显示滤镜布局
        ApiUtil.setVisible(filterLayout, autoOpenCamera);
        // 延迟隐藏
        handler.removeMessages(MSG_HIDE_FILTER);
        // The pending hide is removed before a new one is posted, so each filter change restarts
        // the 1200 ms timer. A quick run of swipes therefore keeps the label visible until 1.2 s
        // after the last swipe.
        handler.sendEmptyMessageDelayed(MSG_HIDE_FILTER, 1200);
        if (autoOpenCamera) {
            if (pointAnimator == null) {
                pointAnimator = ViewAnimations.pulseAnimation(filterAnimalLayout);
            }
            pointAnimator.start();
        }
    }

    //更新页面控件显示隐藏
    private void updateCameraUi(int delay) {
        // Shows or hides the camera-only controls for the current mode. The audio settings bar is
        // only shown here when audio mode is entered; fading it out for camera mode is done by
        // switchCameraMode.
        ViewAnimations.toggleVisibilityAnimation(topSwapLayout, autoOpenCamera);
        ApiUtil.setVisible(filterLayout, autoOpenCamera);
        cameraStatusIcon.setImageResource(autoOpenCamera ? R.mipmap.home_icon_camera_on : R.mipmap.home_icon_camera_off);
        ApiUtil.setVisible(volumeLeftView, autoOpenCamera);
        ApiUtil.setVisible(volumeRightView, autoOpenCamera);
        if (!autoOpenCamera) {
            ApiUtil.setVisible(audioSettingsBottom, true);
        }
        // The music info selection changes halfway through the given delay; a delay of 500 updates
        // it after 250 ms.
        handler.postDelayed(() -> musicInfoLayout.setSelected(!autoOpenCamera), delay / 2);
    }


    /**
     * 根据相机状态创建录制管理器。
     */
    @Override
    protected RecordController createRecorder() {
        // Camera mode gets a video manager and audio mode gets an audio manager. The accompaniment
        // path is passed on only when it is non-empty.
        RecordController recordController;
        if (autoOpenCamera) {
            recordController = createVideoRecordManager();
        } else {
            recordController = createAudioRecordManager();
        }
        if (recordController != null && !TextUtils.isEmpty(basicPath)) {
            recordController.setAccompanimentPath(basicPath);
        }
        return recordController;
    }

    /**
     * 创建音频录制管理器。
     */
    private RecordController createAudioRecordManager() {
        RecordAudioManager audioController = new RecordAudioManager();
        audioController.init(mActivity, this, audioWave);
        return audioController;
    }

    /**
     * 创建视频录制管理器。
     */
    private RecordController createVideoRecordManager() {
        RecordVideoManager videoManager = new RecordVideoManager();
        // The view receives the latest rotation from the orientation listener before the manager
        // is initialized with it.
        cameraView.setRotation(rotation);
        videoManager.init(mActivity, this, cameraView);
        if (cameraView != null) cameraView.setRecordSwitched(false);
        return videoManager;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The top-left text opens Bluetooth settings only when no device name is known; once a
            // device is connected, tapping it does nothing.
            case R.id.tv_record_top_left:
                if (TextUtils.isEmpty(deviceName)) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }
                break;
            case R.id.fl_record_top_me:
                startActivity(new Intent(mActivity, ActSetting.class));
                break;
            case R.id.fl_record_top_list:
                startActivity(new Intent(mActivity, ActWorks.class));
                break;
            case R.id.fl_record_top_swap:
                if (cameraView != null) cameraView.switchCamera();
                break;
            // Clearing basicPath and pushing the empty path to any existing recorder drops the
            // accompaniment from the running session, not only from the screen.
            case R.id.iv_delete_music:
                ApiUtil.setVisible(musicInfoLayout, false);
                basicPath = "";
                if (recorder != null) {
                    recorder.setAccompanimentPath(basicPath);
                }
                break;
            case R.id.ll_control_music:
                Intent intent = new Intent(mActivity, ActSelectMusic.class);
                // The current accompaniment path goes to the picker under "selected_file", and the
                // result comes back under REQUEST_BASIC.
                intent.putExtra("selected_file", basicPath);
                startActivityForResult(intent, REQUEST_BASIC);
                break;
            case R.id.ll_control_record_scene:
                // The mode and voice dialogs both require a connected device; without one, a toast
                // is shown and no dialog opens. While a dialog is open both bottom bars are
                // hidden, and onDismiss brings them back.
                if (TextUtils.isEmpty(deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    break;
                }
                bottomLayout.setVisibility(View.INVISIBLE);
                audioSettingsBottom.setVisibility(View.INVISIBLE);
                DialogHelper.showModeDialog(mActivity, autoOpenCamera, this);
                break;
            case R.id.ll_control_record:
                toggleRecord(false);
                break;
            case R.id.ll_control_voice:
                if (TextUtils.isEmpty(deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    break;
                }
                bottomLayout.setVisibility(View.INVISIBLE);
                audioSettingsBottom.setVisibility(View.INVISIBLE);
                DialogHelper.showCameraDialog(mActivity, autoOpenCamera, this);
                break;
            // Ignored while recording. Otherwise the flag is flipped and switchCameraMode is
            // called with isSwitch set to true, which rebuilds the recorder for the new mode.
            case R.id.ll_control_camera_on:
                if (!isRecording()) {
                    autoOpenCamera = !autoOpenCamera;
                    cameraStatusIcon.setImageResource(autoOpenCamera ? R.mipmap.home_icon_camera_on : R.mipmap.home_icon_camera_off);
                    switchCameraMode(filterIndex, true);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Both bars reappear 200 ms after the dialog closes, through MSG_SHOW_VIEW. The audio bar
        // returns only in audio mode, and its seek bars are reread from AudioParamHelper so they
        // show the stored values.
        handler.sendMessageDelayed(buildVisibilityMessage(bottomLayout, true), 200);
        if (!autoOpenCamera) {
            handler.sendMessageDelayed(buildVisibilityMessage(audioSettingsBottom, true), 200);
            restoreAudioLevels();
        }
    }

    @NonNull
    private Message buildVisibilityMessage(View view, boolean show) {
        // Message.obtain takes a message from the shared pool; the view travels in obj, and
        // handleMessage checks its type before using it.
        Message message = Message.obtain();
        message.what = show ? MSG_SHOW_VIEW : MSG_HIDE_VIEW;
        message.obj = view;
        return message;
    }

    @Override
    protected void onRecordStarted() {
        // While recording, the music, scene and camera controls are dimmed to 0.25 and made
        // unclickable, so none of them can change mid-session; the voice control stays active.
        ApiUtil.setVisible(topMeLayout, false);
        ApiUtil.setVisible(topListLayout, false);
        controlMusicView.setAlpha(0.25f);
        controlMusicView.setClickable(false);
        controlSceneView.setAlpha(0.25f);
        controlSceneView.setClickable(false);
        controlCameraView.setAlpha(0.25f);
        controlCameraView.setClickable(false);
        controlRecordIcon.setImageResource(R.drawable.btn_record_stop);
        ApiUtil.setVisible(timeLayout, true);
        pointView.setAlpha(1f);
        pointView.setAnimation(blinkAnimation);
        blinkAnimation.start();
        if (blinkAnimation != null) {
            pointView.setAnimation(blinkAnimation);
            blinkAnimation.start();
        }
        ApiUtil.setVisible(topLeftText, false);
        ApiUtil.setVisible(topLeftIcon, false);
        // The devocal tip appears only the first time a recording starts, because the flag is
        // stored as true before the tip is shown. The tip is hidden 2500 ms later.
        if (!PrefUtils.getBoolean("first_devocal", false)) {
            PrefUtils.setBoolean("first_devocal", true);
            //录屏录音第一次录制显示的提示框
            ViewAnimations.toggleVisibilityAnimation(tipDevocalView, true);
            handler.sendMessageDelayed(buildVisibilityMessage(tipDevocalView, false), 2500);
        }
    }

    @Override
    protected void onRecordStopped() {
        // Reverses onRecordStarted. The top-left icon comes back only when a device name is known,
        // which matches prepareDevice.
        ApiUtil.setVisible(topMeLayout, true);
        ApiUtil.setVisible(topListLayout, true);
        controlMusicView.setAlpha(1f);
        controlMusicView.setClickable(true);
        controlSceneView.setAlpha(1f);
        controlSceneView.setClickable(true);
        controlCameraView.setAlpha(1f);
        controlCameraView.setClickable(true);
        controlRecordIcon.setImageResource(R.mipmap.home_btn_start);
        ApiUtil.setVisible(timeLayout, false);
        ApiUtil.setVisible(topLeftText, true);
        if (!TextUtils.isEmpty(deviceName)) {
            ApiUtil.setVisible(topLeftIcon, true);
        }
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
        pointView.setAlpha(0f);
        // Makes the record button clickable again and clears both volume meters for the next
        // session.
        controlRecordIcon.setClickable(true);
        volumeLeftView.reset();
        volumeRightView.reset();
    }

    @Override
    protected void onFirstWorkDone() {
        // The tip appears after 500 ms and is hidden at 3000 ms, so it stays visible for about 2.5
        // s. The show runs as a Runnable and the hide runs as a message.
        handler.postDelayed(() -> ViewAnimations.toggleVisibilityAnimation(tipWorkView, true), 500);
        handler.sendMessageDelayed(buildVisibilityMessage(tipWorkView, false), 3000);
    }

    @Override
    protected void prepareDevice(String deviceName) {
        // The top-left label shows either the "not connected" text or the connected device name,
        // and the icon follows the same condition.
        if (TextUtils.isEmpty(deviceName)) {
            topLeftText.setText(R.string.str_record_no_connect);
            topLeftIcon.setVisibility(View.GONE);
        } else {
            topLeftText.setText(String.format(getString(R.string.str_record_connected), deviceName));
            topLeftIcon.setVisibility(View.VISIBLE);
        }
        // Only in audio mode is the camera view slid and the UI refreshed, using the slide
        // duration as the delay. Inside this branch the ternary always passes true.
        if (!autoOpenCamera) {
            updateCameraUi(ViewAnimations.slideHorizontally(cameraView, autoOpenCamera ? false : true, 500));
        }
    }

	//暂停页面主要做资源释放
    @Override
    protected void onPause() {
        super.onPause();
        // A camera recording that is running when the page pauses is ended through
        // toggleRecord(false), and cameraWasActive is set so that onResume can show the
        // interruption dialog. The flag is static, so it is kept across activity instances.
        if (autoOpenCamera && isRecording()) {
            cameraWasActive = true;
            toggleRecord(false);
        }
        // The surface callback is cleared before the camera view pauses.
        if (cameraView != null) {
            cameraView.setSurfaceCallback(null);
            cameraView.onPause();
        }
        // The filter index and the camera facing saved here are read back in onResume, through
        // DeviceStateUtil.applyCameraFilter and the "key_camera_backforward" preference.
        DeviceStateUtil.setCameraFilter(filterIndex);  //保存滤镜到sp
        PrefUtils.setBoolean("key_camera_backforward", cameraView.isCameraBackward());
    }

    /**
     * Applies the current mode. currentIndex is the filter to show in camera mode, and isSwitch is
     * true for the camera toggle and false for a filter swipe.
     */
    private void switchCameraMode(int currentIndex, boolean isSwitch) {
        // A mode toggle is refused while recording, but a filter swipe (isSwitch false) goes
        // through.
        if (isRecording() && isSwitch) {
            return;
        }
        if (autoOpenCamera) {
            if (cameraView != null) {
                cameraView.onResume();
                cameraView.setVisibility(View.VISIBLE);
            }
            // The slide returns an int that is passed to updateCameraUi as its delay.
            int delay = ViewAnimations.slideHorizontally(cameraView, autoOpenCamera ? false : true, 500);
            // The audio settings bar fades out only on an explicit mode toggle; a filter swipe
            // leaves it alone.
            if (isSwitch) {
                ViewAnimations.animateVisibilityWithAlpha(audioSettingsBottom, 350, false, TextUtils.isEmpty(deviceName) ? 0.5f : 1.0f, false);
            }
            updateCameraUi(delay);
            // The recorder is rebuilt so it always matches the current camera mode; a filter swipe
            // while recording keeps the running one.
            if (!isRecording()) {
                recorder = createRecorder();
            }
            // The filter is applied 100 ms later through the shared handler from ApiUtil.
            ApiUtil.getHandler().postDelayed(() -> applyFilter(currentIndex), 100);
        } else {
            // Only the camera toggle reaches this branch, and the early return above has already
            // ruled out a running recording, so replacing the recorder here does not drop an
            // active one.
            int duration = ViewAnimations.slideHorizontally(cameraView, !autoOpenCamera, 500);
            ViewAnimations.animateVisibilityWithAlpha(audioSettingsBottom, 350, true, !TextUtils.isEmpty(deviceName) ? 1.0f : 0.5f, false);
            // The seek bars are enabled, and the bar is shown at full alpha, only when a device is
            // connected; otherwise the alpha is 0.5.
            setAudioSettingsEnabled(!TextUtils.isEmpty(deviceName));
            restoreAudioLevels();
            updateCameraUi(duration);
            recorder = createRecorder();
            if (cameraView != null) {
                cameraView.setSurfaceCallback(null);
                cameraView.onPause();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles its own messages first; the codes from 7000 upward are handled
        // here.
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_HIDE_FILTER:
                filterLayout.setVisibility(View.GONE);
                break;
            case MSG_SHOW_VIEW:
                if (msg.obj instanceof View) {
                    View view = (View) msg.obj;
                    view.setVisibility(View.VISIBLE);
                }

                break;
            case MSG_HIDE_VIEW:
                if (msg.obj instanceof View) {
                    View view = (View) msg.obj;
                    view.setVisibility(View.GONE);
                }
                break;

            // Shows the record tip and schedules its hide 2500 ms later.
            case MSG_SHOW_TIP:
                ViewAnimations.toggleVisibilityAnimation(tipRecordView, true);
                handler.sendMessageDelayed(buildVisibilityMessage(tipRecordView, false), 2500);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start x is recorded on touch-down, and the swipe is measured against it when
                // the finger lifts.
                touchStartX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Example: with a screen 1080 wide, the threshold is 1080 / 6 = 180. A swipe from
                // x 500 to x 300 gives an offset of -200, whose absolute value is over 180, so
                // filterIndex rises by one. A start x of 0 or the reset value -1 is not counted as
                // a swipe.
                if (autoOpenCamera) {
                    int endFilterIndex = 0;
                    int maxFilterIndex = filterCount - 1;
                    int touchEndX = (int) event.getX();
                    offset = touchEndX - touchStartX;
                    // 滑动距离超过屏幕宽度六分之一时切换滤镜
                    if (touchStartX > 0 && Math.abs(touchEndX - touchStartX) > screenWidth / 6) {
                        // A rightward swipe steps back one filter. At index 0 it would give -1, so
                        // the index is clamped back to 0 and no switch happens.
                        if (offset > 0) {
                            filterIndex -= 1;
                            // This break leaves the switch before touchStartX is reset; the next
                            // ACTION_DOWN overwrites it.
                            if (filterIndex >= endFilterIndex) {
                                switchCameraMode(filterIndex, false);
                                break;
                            }
                            // A leftward swipe on the last filter would go past filterCount - 1,
                            // so the index is clamped there and no switch happens.
                            filterIndex = endFilterIndex;
                        } else if (offset < 0) {
                            filterIndex += 1;
                            if (filterIndex <= maxFilterIndex) {
                                switchCameraMode(filterIndex, false);
                                break;
                            }
                            filterIndex = maxFilterIndex;
                        }
                    }
                }
                touchStartX = -1;
                break;
        }
        // Returning true for ACTION_DOWN is what lets the view keep receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onBasicSelected(boolean selected) {
        // The timer is shown only while recording without an accompaniment; the music info row,
        // the add-music icon and the file base name follow the selection.
        ApiUtil.setVisible(timeLayout, !selected && isRecording());
        ApiUtil.setVisible(musicInfoLayout, selected);
        addMusicIcon.setImageResource(selected ? R.mipmap.home_icon_accompany_added : R.mipmap.home_icon_accompany);
        //添加伴奏提示
        musicInfoText.setText(FileUtils.getFileBaseName(basicPath));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the page comes back in camera mode, the interruption dialog is shown once if
        // onPause cut a recording short, and the flag is cleared so it is not shown again.
        if (autoOpenCamera) {
            if (cameraWasActive) {
                cameraWasActive = false;
                DialogHelper.showVideoInterruptionDialog(mActivity);
            }
            if (cameraView != null) {
                // Resolution and camera facing are set before onResume restarts the camera; the
                // saved filter is then applied.
                CameraConfig.applyResolution(cameraView, CameraConfig.getResolution(AudioParamHelper.getResolutionIndex()));
                cameraView.setCameraBackward(PrefUtils.getBoolean("key_camera_backforward", false));
                cameraView.onResume();
                cameraView.setVisibility(View.VISIBLE);
                DeviceStateUtil.applyCameraFilter(cameraView);
            }
        } else {
            // In audio mode the camera stays paused with no surface callback.
            if (cameraView != null) {
                cameraView.setSurfaceCallback(null);
                cameraView.onPause();
            }
        }
        // Clears both volume meters so that no leftover level from before the pause is shown.
        volumeLeftView.reset();
        volumeRightView.reset();
    }

    @Override
    public void onDeviceModify(String deviceName) {
        super.onDeviceModify(deviceName);
        // The audio seek bars can be used only while a device name is known; when it is empty they
        // are disabled and dimmed to 0.5.
        if (!TextUtils.isEmpty(deviceName)) {
            setAudioSettingsEnabled(true);
        } else {
            setAudioSettingsEnabled(false);
        }
    }

    @Override
    public void onLongRecordReached() {
        // Only in audio mode is a cover image made: the wave view is saved as a bitmap to the
        // thumbnail path derived from recordFilePath.
        if (!autoOpenCamera && audioWave != null) {
            String thumbPath = FileUtils.getThumbPath(recordFilePath);
            // 生成音频封面图
            BitmapUtil.saveViewBitmap(audioWave, thumbPath, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate and setupOrientationListener acquired: the shared camera holder,
        // the orientation sensor and the volume observer.
        CameraHolder.getInstance().release();
        orientationListener.disable();
        volumeObserver.unregister();
    }

    /**
     * Mode indexes 0 to 3 map to the music, monitor, reverb and ans seek bars, the same order that
     * bindAudioSeekBars uses.
     */
    private void restoreAudioLevels() {
        musicSeekBar.setProgress(AudioParamHelper.getModeValue(0));
        monitorSeekBar.setProgress(AudioParamHelper.getModeValue(1));
        reverbSeekBar.setProgress(AudioParamHelper.getModeValue(2));
        ansSeekBar.setProgress(AudioParamHelper.getModeValue(3));
    }

    private void bindAudioSeekBars() {
        musicSeekBar.setOnSeekBarChangeListener(new ModeSeekListener(0));
        monitorSeekBar.setOnSeekBarChangeListener(new ModeSeekListener(1));
        reverbSeekBar.setOnSeekBarChangeListener(new ModeSeekListener(2));
        ansSeekBar.setOnSeekBarChangeListener(new ModeSeekListener(3));
    }

    /**
     * Each seek bar gets its own listener that holds its mode index. The label updates on every
     * progress change, including programmatic ones from restoreAudioLevels and the volume
     * callback, but the value is written back only when a drag ends. Both mode 2 and mode 3 use
     * getAnsLabel for their text.
     */
    class ModeSeekListener implements SeekBar.OnSeekBarChangeListener {
        private int mode;

        public ModeSeekListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (mode) {
                case 0:
                    musicProText.setText("" + progress);
                    break;
                case 1:
                    monitorProText.setText("" + progress);
                    break;
                case 2:
                    reverbLevelText.setText(AudioParamHelper.getAnsLabel(RecordActivity.this, progress));
                    break;
                case 3:
                    ansLevelText.setText(AudioParamHelper.getAnsLabel(RecordActivity.this, progress));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Only a finished user drag reaches this method, so one value is stored per gesture, not
         * one per step.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AudioParamHelper.setModeValue(this.mode, seekBar.getProgress());
        }
    }

    /**
     * The alpha values here, 1.0 and 0.5, match the alpha targets that switchCameraMode uses for
     * the same bar with and without a device.
     */
    private void setAudioSettingsEnabled(boolean enabled) {
        if (enabled) {
            audioSettingsBottom.setAlpha(1.0f);
        } else {
            audioSettingsBottom.setAlpha(0.5f);
        }
        musicSeekBar.setEnabled(enabled);
        monitorSeekBar.setEnabled(enabled);
        reverbSeekBar.setEnabled(enabled);
        ansSeekBar.setEnabled(enabled);
    }
}
