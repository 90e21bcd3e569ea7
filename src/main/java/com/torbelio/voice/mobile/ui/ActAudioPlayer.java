/*
 * Plays one recorded file passed in the intent as a FileBean, drawing its waveform and driving two
 * seek bars on a 0–1000 scale from player progress callbacks. A WeakHandler carries the UI
 * updates: message 0 refreshes the play button icon, and MSG_HIDE_CONTROLS hides the controls two
 * seconds after playback starts and shows them when it stops. The user can rename, delete, convert
 * to video and share, or, when opened from recording, save under a new name; back navigation
 * reports deletion or renames to the caller through setResult. Devocal mode is switched on while
 * the screen is open and restored when it finishes, unless the user changed it meanwhile.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.media2.ScreenUtils;
import com.torbelio.library.media2.ShareHelper;
import com.torbelio.library.ui.views.GestureTouchListener;
import com.torbelio.voice.mobile.audio.AudioConverter;
import com.torbelio.voice.mobile.audio.BitmapUtil;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.torbelio.voice.mobile.audio.ViewAnimations;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.ProgressListener;
import com.torbelio.voice.mobile.widget.dialog.InputDialog;
import com.torbelio.voice.mobile.widget.dialog.SharePlatformDialog;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.AacPlayer;
import com.solvifen.alaya.fileutil.PlayCallback;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.recorder.AudioFocusManager;
import com.solvifen.solo.R;
import com.solvifen.swiss.util.WeakHandler;

import java.io.File;
import java.util.List;

public class ActAudioPlayer extends BaseActivity implements View.OnClickListener, PlayCallback {

    public static final String TAG = ActAudioPlayer.class.getSimpleName();

    public static final String KEY_FROM_RECORD = "intent_from_record";

    /**
     * Handler message that sets control visibility from the playing flag; message 0 refreshes the
     * play button icon.
     */
    private static final int MSG_HIDE_CONTROLS = 1;

    /**
     * Delay before controls auto-hide once playback starts or a seek ends.
     */
    private static final long HIDE_DELAY_MS = 2000;

    private TextView fileNameText;
    private TextView progressText;
    private TextView durationText;
    private AudioWave waveView;
    private SeekBar playSeekBar;
    private SeekBar bottomSeekBar;
    private ImageView playButton;
    private TextView saveText;

    private View editLayout;
    private View topPanel;
    private View seekPanel;
    private View bottomPanel;
    private View loadingLayout;

    /**
     * Set from the intent extra; true switches the screen into save mode, where leaving unsaved
     * prompts to discard the file.
     */
    private boolean fromRecord;
    private AacPlayer player;
    private long duration;
    private FileBean fileBean;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private String filePath = "";

    private boolean controlsVisible = true;
    private boolean playing = false;
    private boolean saved = false;
    boolean seeking = false;
    boolean fileDeleted = false;
    boolean resultChanged = false;
    /**
     * Holds a seek-bar value on the 0–1000 scale, which is passed unchanged to player.seekTo and
     * restored to both bars on start.
     */
    private int playPosition = 0;

    /**
     * Uses the handler's reference to the activity to read the playing flag; controls are set
     * visible when not playing and hidden while playing.
     */
    private Handler handler = new WeakHandler<ActAudioPlayer>(this) {
        @Override
        public void onMessage(Message msg, ActAudioPlayer actx) {
            switch (msg.what) {
                case 0:
                    playButton.setBackgroundResource(playing ? R.mipmap.play_btn_pause : R.mipmap.play_btn_play);
                    break;
                case MSG_HIDE_CONTROLS:
                    setControlsVisible(!actx.playing);
                    break;
            }
        }
    };

    /**
     * True while this screen has switched devocal on and not yet restored it; devocalChanged is
     * set by the listener when devocal is toggled elsewhere.
     */
    boolean devocalSuspended = false;
    boolean devocalChanged = false;

    /**
     * With restore false, calls applyRecordModeWithDevocal(true) once; with restore true,
     * reapplies the global BaseActivity.isDevocalOpen. Both branches are skipped once
     * devocalChanged is true, so a setting chosen while this screen is open is not overwritten.
     */
    private void setDevocalState(boolean restore) {
        if (!devocalSuspended && !restore && !devocalChanged) {
            AudioParamHelper.applyRecordModeWithDevocal(true);
            devocalSuspended = true;
        }

        if (devocalSuspended && restore && !devocalChanged) {
            AudioParamHelper.applyRecordModeWithDevocal(BaseActivity.isDevocalOpen);
            devocalSuspended = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_player);
        initView();
        initData();
        // Registered before setDevocalState(false) so any later toggle blocks both the suspend and
        // the restore.
        BaseActivity.setOnDevocalListener(state -> {
            devocalChanged = true;
        });
        setDevocalState(false);
        ScreenUtils.setScreenAlwaysOn(mActivity, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CallbackManager and ShareDialog are made on every resume; onActivityResult
        // forwards results to whichever manager is current.
        initShare();
    }

    private void initShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Each share outcome shows a toast and hides the loading overlay that the Facebook option
        // showed.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onShareSuccess((Sharer.Result) o);
            }

            public void onShareSuccess(Sharer.Result result) {
                CustomToast.show(R.string.str_share_success);
                ApiUtil.setVisible(loadingLayout, false);
            }

            @Override
            public void onCancel() {
                CustomToast.show(R.string.str_share_cancel);
                ApiUtil.setVisible(loadingLayout, false);
            }

            @Override
            public void onError(FacebookException error) {
                CustomToast.show(R.string.str_share_fail);
                ApiUtil.setVisible(loadingLayout, false);
            }
        });
    }

    @Override
    public void initView() {
        this.editLayout = findViewById(R.id.ll_edit);
        this.seekPanel = findViewById(R.id.fl_seek);
        this.bottomPanel = findViewById(R.id.fl_bottom);
        this.topPanel = findViewById(R.id.fl_top);
        this.saveText = findViewById(R.id.tv_save_file);
        saveText.setOnClickListener(this);
        this.fileNameText = findViewById(R.id.tv_file_name);
        this.progressText = findViewById(R.id.tv_progress);
        this.durationText = findViewById(R.id.tv_duration);
        this.waveView = findViewById(R.id.cover_iv);
        this.playButton = findViewById(R.id.iv_play);
        this.playSeekBar = findViewById(R.id.sb_play);
        this.bottomSeekBar = findViewById(R.id.sb_bottom_play);
        // The bottom bar only displays progress; it is visible when the main controls are hidden.
        this.bottomSeekBar.setEnabled(false);

        playButton.setOnClickListener(this);

        this.loadingLayout = ApiUtil.findView(mActivity, R.id.loading_layout);

        this.fromRecord = getIntent().getBooleanExtra(KEY_FROM_RECORD, false);
        // In save mode, rename and the file name are hidden and the save button is shown instead.
        if (fromRecord) {
            ApiUtil.setVisible(editLayout, false);
            ApiUtil.setVisible(fileNameText, false);
            ApiUtil.setVisible(saveText, true);
        }
    }

    @Override
    public void initData() {
        // When a FileBean is passed, the path and duration text come from it; reloadPlayer then
        // reads the path from fileBean again.
        this.fileBean = getIntent().getParcelableExtra("key_obj");
        if (fileBean != null) {
            this.filePath = fileBean.getFilePath();
            durationText.setText(fileBean.getDurationStr());
        }

        fileNameText.setText(FileUtils.getFileNameOrEmpty(filePath));

        reloadPlayer();

        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        findViewById(R.id.fl_send).setOnClickListener(this);
        findViewById(R.id.fl_youtube).setOnClickListener(this);
        findViewById(R.id.fl_edit).setOnClickListener(this);

        // A single tap toggles the controls and a long press toggles playback.
        findViewById(R.id.ll_root).setOnTouchListener(new GestureTouchListener(new GestureTouchListener.GestureCallback() {
            @Override
            public void onSingleTap() {
                setControlsVisible(!controlsVisible);
            }

            @Override
            public void onLongPress() {
                togglePlayback();
            }
        }));

        // Both bars use per-mille of the duration, so a progress of 500 is the midpoint.
        playSeekBar.setMax(1000);
        bottomSeekBar.setMax(1000);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the pending auto-hide is cancelled and seeking stops onProgress
                // from moving the bars; on release the player seeks and the hide timer is armed
                // again.
                handler.removeMessages(MSG_HIDE_CONTROLS);
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                seekTo(playSeekBar.getProgress());
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
            }
        });
    }

    /**
     * Cancels any pending hide and does nothing while a seek drag is active. The seek panel and
     * play button show together, while the bottom bar takes the opposite state; the hide is
     * scheduled again only when showing controls during playback.
     */
    private void setControlsVisible(boolean visible) {
        handler.removeMessages(MSG_HIDE_CONTROLS);

        if (!seeking) {
            this.controlsVisible = visible;
            ViewAnimations.toggleVisibilityAnimation(seekPanel, visible);
            ViewAnimations.toggleVisibilityAnimation(playButton, visible);
            ViewAnimations.toggleVisibilityAnimation(bottomSeekBar, !visible);

            if (visible && playing) handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
        }
    }

    /**
     * The position is stored even without a player, so the next start or reload uses it.
     */
    public void seekTo(int position) {
        this.playPosition = position;
        if (player != null) {
            player.seekTo(playPosition);
        }
    }

    private void togglePlayback() {
        if (!playing) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Sets the playing state first, which updates the icon and arms the auto-hide. It then aligns
     * both bars and the player to playPosition, requests audio focus with empty callbacks, and
     * starts playback.
     */
    public void start() {
        setPlaybackState(true);

        if (player != null) {
            playSeekBar.setProgress(playPosition);
            bottomSeekBar.setProgress(playPosition);

            player.seekTo(playPosition);

            AudioFocusManager.getInstance().requestFocus(new AudioFocusManager.AudioFocusListener() {
                @Override
                public void start() {

                }

                @Override
                public void pause() {

                }
            });

            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * Takes the resume point from the seek bar, so the next start continues where the bar stopped.
     */
    public void stop() {
        AudioFocusManager.getInstance().abandonFocus();
        setPlaybackState(false);
        playPosition = playSeekBar.getProgress();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Releases any old player before building one for the current fileBean path, which matters
     * after a rename changes the path. The duration comes from the new player, and it seeks to the
     * saved position.
     */
    public void reloadPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

        this.filePath = fileBean.getFilePath();
        player = new AacPlayer(filePath, waveView);
        duration = player.getDuration();
        player.setCallback(this);
        player.seekTo(playPosition);
    }

    /**
     * For an unsaved recording, confirming the dialog deletes the file, marks it deleted and calls
     * back in, which then takes the else branch and closes.
     */
    @Override
    public void onBackCode() {
        if (fromRecord && !saved && !fileDeleted) {
            InputDialog.showConfirmDialog(mActivity, getString(R.string.str_file_not_save_tip), v -> {
                com.solvifen.alaya.fileutil.FileUtils.deleteFile(filePath);
                fileDeleted = true;
                onBackCode();
            });
        } else {
            // Deletion returns the path under "key_basic"; a rename or save returns it under
            // "key_obj", and when both flags are set the second setResult replaces the first.
            if (fileDeleted) {
                Intent intent = new Intent().putExtra("key_basic", filePath);
                setResult(Activity.RESULT_OK, intent);
            }

            if (resultChanged) {
                Intent intent = new Intent().putExtra("key_obj", filePath);
                setResult(Activity.RESULT_OK, intent);
            }

            super.onBackCode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                onBackCode();
                break;
            case R.id.fl_delete:
                showDeleteDialog();
                break;
            case R.id.fl_edit:
                showRenameDialog();
                break;
            case R.id.fl_send:
                // The video file derived from the audio path is converted only if it does not
                // already exist, so later sends reuse it.
                String outputPath = FileUtils.getVideoPath(filePath);
                if (!new File(outputPath).exists()) {
                    ApiUtil.setVisible(loadingLayout, true);
                    AudioConverter.convert(mActivity, filePath, outputPath, new ProgressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long progress, long duration) {

                        }

                        @Override
                        public void onFinish() {
                            // The finish and error callbacks switch to the UI thread before
                            // touching views.
                            runOnUiThread(() -> {
                                ApiUtil.setVisible(loadingLayout, false);
                                showShareDialog(outputPath);
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            runOnUiThread(() -> {
                                ApiUtil.setVisible(loadingLayout, false);
                                CustomToast.showMessage(msg);
                            });
                        }
                    });
                } else {
                    showShareDialog(outputPath);
                }
                break;
            case R.id.tv_save_file:
                // Saving renames the file on disk, stores the name with ".aac" and saves the
                // record. Setting saved and resultChanged makes the following onBackCode skip the
                // discard prompt and return a result.
                InputDialog.showEditDialogWithDismiss(mActivity,
                        getString(R.string.str_modify_work_name),
                        getString(R.string.str_modify_work_name), (modify, dialog) -> {
                            resultChanged = true;
                            saved = true;
                            fileNameText.setText(modify);
                            fileBean.setFilePath(FileUtils.renameRecording(fileBean.getFilePath(), modify));
                            fileBean.setName(modify + ".aac");
                            RecordFileManager.getInstance().saveFile(fileBean);
                            CustomToast.show(R.string.str_save_file_success);
                            onBackCode();
                            dialog.dismiss();
                        }, () -> {
                        });
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
        }
    }

    /**
     * WeChat, QQ and "more" share the audio file, while Tumblr, YouTube, Twitter and Facebook
     * share the converted video. Facebook goes through shareDialog with the loading overlay shown
     * until its callback hides it.
     */
    private void showShareDialog(String videoPath) {
        SharePlatformDialog.create(mActivity, type -> {
                    switch (type) {
                        case SharePlatformDialog.PLATFORM_WECHAT:
                            ShareHelper.shareMedia(mActivity, "audio/*", "com.tencent.mm", filePath);
                            break;
                        case SharePlatformDialog.PLATFORM_QQ:
                            ShareHelper.shareMedia(mActivity, "audio/*", "com.tencent.mobileqq", filePath);
                            break;
                        case SharePlatformDialog.PLATFORM_TUMBLR:
                            ShareHelper.shareMedia(mActivity, "video/*", "com.tumblr", videoPath);
                            break;
                        case SharePlatformDialog.PLATFORM_FACEBOOK:
                            ApiUtil.setVisible(loadingLayout, true);
                            ShareHelper.shareToFacebook(mActivity, videoPath, shareDialog, loadingLayout);
                            break;
                        case SharePlatformDialog.PLATFORM_YOUTUBE:
                            ShareHelper.shareMedia(mActivity, "video/*", "com.google.android.youtube", videoPath);
                            break;
                        case SharePlatformDialog.PLATFORM_TWITTER:
                            ShareHelper.shareMedia(mActivity, "video/*", "com.twitter.android", videoPath);
                            break;
                        case SharePlatformDialog.PLATFORM_MORE:
                            com.solvifen.alaya.fileutil.FileUtils.shareFile(mActivity, new File(filePath));
                            break;
                    }
                }
        ).showWithCancelable(true);
    }

    /**
     * Stops playback before renaming. A name already used by a saved file shows a toast and keeps
     * the dialog open; otherwise the record is renamed with ".aac", marked changed, and the player
     * is rebuilt for the new path.
     */
    private void showRenameDialog() {
        InputDialog.showEditDialog(mActivity,
                getString(R.string.str_modify_work_name),
                FileUtils.getFileNameOrEmpty(filePath), (modify, dialog) -> {
                    stop();
                    if (isNameTaken(modify)) {
                        CustomToast.show(R.string.str_modify_existed);
                    } else {
                        fileNameText.setText(modify);
                        fileBean = RecordFileManager.getInstance().renameFile(fileBean, modify + ".aac");
                        resultChanged = true;
                        reloadPlayer();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Deletes the record by id, then leaves with fileDeleted set, so the discard prompt is skipped
     * and the path is returned.
     */
    private void showDeleteDialog() {
        InputDialog.showDeleteDialog(mActivity, getString(R.string.str_delete_file), getString(R.string.str_tip_delete_file), v -> {
            RecordFileManager.getInstance().deleteFile(fileBean.getId());
            fileDeleted = true;
            onBackCode();
        });
    }

    @Override
    public void onProgress(long progress) {
        // Runs only during playback and with a positive duration, so there is no division by zero.
        // Multiplying before dividing keeps precision: 15000 of 60000 gives 15000*1000/60000 =
        // 250.
        if (playing && duration > 0) {
            final long scale = progress * 1000 / duration;

            if (!seeking) {
                playSeekBar.setProgress((int) scale);
            }

            if (!seeking) bottomSeekBar.setProgress((int) scale);
            // The time text is updated through the handler, while the bars are set directly.
            handler.post(() -> progressText.setText(DateTimeUtils.formatRecordingTime(progress)));
        }
    }

    /**
     * Rewinds the bars and resume point to 0, shows the total duration again and releases audio
     * focus.
     */
    @Override
    public void onPlayEnd() {
        setPlaybackState(false);
        playSeekBar.setProgress(0);
        bottomSeekBar.setProgress(0);
        playPosition = 0;
        handler.post(() -> durationText.setText(fileBean.getDurationStr()));
        AudioFocusManager.getInstance().abandonFocus();
    }

    /**
     * Message 0 redraws the icon. While playing, the hide message is delayed by HIDE_DELAY_MS;
     * when stopped, it is sent at once.
     */
    private void setPlaybackState(boolean playing) {
        this.playing = playing;
        handler.sendEmptyMessage(0);
        if (playing) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
        } else {
            //播放完毕后，控制按钮保持显示状态
            handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The waveform thumbnail is written only if it does not already exist.
        String saveWaveFilePath = FileUtils.getThumbPath(filePath);
        if (!new File(saveWaveFilePath).exists()) {
            BitmapUtil.saveWaveImage(waveView, saveWaveFilePath, 500);
        }

        // Cleanup runs only when the activity is finishing: devocal is restored, focus is
        // abandoned and the player is released.
        if (isFinishing()) {
            setDevocalState(true);
            AudioFocusManager.getInstance().abandonFocus();
            if (player != null) {
                player.release();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == ShareHelper.REQUEST_SHARE) {
            switch (resultCode) {
                default:
                    break;
            }
        }
    }

    /**
     * An empty name is never reported as taken. Stored names lose their last four characters
     * before comparison, so "song.aac" matches "song".
     */
    private boolean isNameTaken(String name) {
        boolean existed = false;
        if (!TextUtils.isEmpty(name)) {
            List<FileBean> beans = RecordFileManager.getInstance().getAllFiles();
            for (FileBean bean : beans) {
                //比较时要去除后缀名
                if (bean.getName().substring(0, bean.getName().length() - 4).equals(name)) {
                    existed = true;
                    break;
                }
            }
        }
        return existed;
    }
}
