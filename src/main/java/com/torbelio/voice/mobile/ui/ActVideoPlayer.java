/*
 * Plays one recorded file passed as the FileBean extra "key_obj" in a VideoView, with two seek
 * bars scaled to 0..PROGRESS_MAX and controls that hide 2 s after playback starts. A WeakHandler
 * carries the shared playback messages: a progress loop every 500 ms, pause, completion and
 * control show/hide. togglePlay, the seek bar listener, onPause and the completion listener post
 * into it. A dim-screen wake lock is held while playing. The page can rename, save-as, delete and
 * share the file through RecordFileManager, FileUtils and ShareHelper, and onBackCode returns the
 * path with RESULT_OK after a delete or rename. On create the record mode is switched to devocal
 * on, and onDestroy restores isDevocalOpen unless the devocal listener fired in between.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.media2.ShareHelper;
import com.torbelio.library.ui.views.TapTouchListener;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.torbelio.voice.mobile.audio.ViewAnimations;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.dialog.InputDialog;
import com.torbelio.voice.mobile.widget.dialog.SharePlatformDialog;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.solo.R;
import com.solvifen.swiss.util.WeakHandler;

import java.io.File;
import java.util.List;

public class ActVideoPlayer extends BaseActivity implements View.OnClickListener {

    /**
     * Both seek bars run from 0 to this value, and a position converts as ms = duration * progress
     * / 2000, e.g. progress 500 on a 60000 ms video gives 15000 ms.
     */
    private static final int PROGRESS_MAX = 2000;

    /**
     * 控件显示的时间
     */
    private static final long CONTROLS_HIDE_DELAY = 2_000;

    private TextView durationText, progressText;
    private View playButton;
    private SeekBar seekBar, bottomSeekBar;
    private TextView fileNameText;
    private VideoView videoView;
    private View editLayout;
    private View topLayout;
    private View seekLayout;
    private View bottomLayout;

    /**
     * Message codes for progressHandler; the fourth code, MSG_SHOW_CONTROLS (3), is declared
     * further down.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_PAUSE_PROGRESS = 1;
    private static final int MSG_PLAY_COMPLETE = 2;
    private static final int PROGRESS_INTERVAL = 500; //进度条更新时间间隔

    /**
     * Last saved playback position in ms. onResume raises anything at or below 1 to 1 before
     * seeking, and completion sets it to 0 so the next start does not seek.
     */
    private int resumePosition = 0; //播放的位置

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private FileBean currentFile; //当前文件对象
    private String filePath = "";

    private ImageView coverImage;

    private View loadingView;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private boolean fileEdited = false;

    /**
     * True while the devocal-on mode set by updateDevocal(false) is in effect, so the restore step
     * runs at most once.
     */
    private boolean devocalSuspended = false;

    /**
     * Stays -1 until read from the VideoView, either by the first progress update or by the 300 ms
     * task in initData. The progress formula divides by it.
     */
    private int duration = -1;

    private TextView saveFileText;

    /**
     * onMessage receives the activity as actx, but several branches also use the outer fields and
     * methods directly (duration, progressText, showControls).
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new WeakHandler<ActVideoPlayer>(this) {

        // Set when progress is paused or playback completes.
        boolean progressPaused = false;

        @Override
        public void onMessage(Message msg, ActVideoPlayer actx) {

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if(progressPaused && actx.videoView == null){
                        break;
                    }

                    // The duration is read once and cached; later updates reuse it.
                    if (duration < 0){
                        duration = actx.videoView.getDuration();
                    }

                    int seekPosition = actx.videoView.getCurrentPosition();
                    // The long cast keeps position * 2000 from overflowing int, e.g. 1,200,000 ms
                    // (20 minutes) * 2000 = 2.4e9, which is above Integer.MAX_VALUE.
                    actx.seekBar.setProgress((int) ((long) seekPosition * PROGRESS_MAX / duration));
                    actx.bottomSeekBar.setProgress((int) ((long) seekPosition * PROGRESS_MAX / duration));
                    progressText.setText(DateTimeUtils.formatRecordingTime(seekPosition));
                    // The loop reschedules itself and ends only when pending MSG_UPDATE_PROGRESS
                    // messages are removed by pause, completion, onPause or onDestroy.
                    actx.progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL);
                    break;
                case MSG_PAUSE_PROGRESS:
                    actx.progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    progressPaused = true;
                    break;
                case MSG_PLAY_COMPLETE:
                    // On completion the loop stops, only the top bar is reset to 0, and the
                    // controls stay shown, because showControls re-arms hiding only while playing.
                    actx.progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    progressPaused = true;
                    actx.seekBar.setProgress(0);
                    showControls(true);
                    break;
                case MSG_SHOW_CONTROLS:
                    // The delayed hide tick hides the controls during playback and shows them once
                    // playback has stopped.
                    showControls(!actx.videoView.isPlaying());
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        if (resumePosition <=  1){
            resumePosition = 1;
        }

        // The same position is restored on every resume, after onPause saved it.
        videoView.seekTo(resumePosition);

        // A new CallbackManager and ShareDialog are built on each resume; onActivityResult
        // forwards to whichever is current.
        initShareDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only acts if the video is playing. It saves the position, stops the progress loop and
        // sends MSG_SHOW_CONTROLS, which now shows the controls because playback has paused.
        if (videoView != null && videoView.isPlaying()){
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
            wakeLock.release();
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            progressHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        initView();
        initData();

        powerManager = (PowerManager) getSystemService( Context.POWER_SERVICE );
        // The lock is acquired on each start in togglePlay and released when playback pauses or
        // ends, and in onDestroy.
        wakeLock = powerManager.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        // Not reference-counted, so one release drops the lock however many times acquire has run.
        wakeLock.setReferenceCounted(false);

        // Any devocal toggle made on this page marks the setting as changed, after which
        // updateDevocal leaves the mode alone, including on exit.
        setOnDevocalListener((open)->{

            devocalChanged = true;
        });
        // Entering the player applies the devocal-on record mode.
        updateDevocal(false);
    }

    private void initShareDialog(){
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Every outcome (success, cancel, error) shows a toast and hides the loading view that the
        // Facebook share path made visible.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Sharer.Result) o);
            }

            public void handleSuccess(Sharer.Result result) {
                CustomToast.show(R.string.str_share_success);
                ApiUtil.setVisible(loadingView, false);
            }

            @Override
            public void onCancel() {
                CustomToast.show(R.string.str_share_cancel);
                ApiUtil.setVisible(loadingView, false);
            }

            @Override
            public void onError(FacebookException error) {
                CustomToast.show(R.string.str_share_fail);
                ApiUtil.setVisible(loadingView, false);
            }
        });
    }

    @Override
    public void initView() {
        editLayout = findViewById(R.id.ll_edit);
        seekLayout = findViewById(R.id.fl_seek);
        bottomLayout = findViewById(R.id.fl_bottom);
        topLayout = findViewById(R.id.fl_top);

        saveFileText = findViewById(R.id.tv_save_file);

        videoView = findViewById(R.id.videoView);
        coverImage = findViewById(R.id.iv_cover);
        fileNameText = findViewById(R.id.tv_file_name);
        progressText = findViewById(R.id.tv_progress);
        durationText = findViewById(R.id.tv_duration);
        playButton = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.sb_play);
        seekBar.setMax(PROGRESS_MAX);
        bottomSeekBar = findViewById(R.id.sb_bottom_play);
        bottomSeekBar.setMax(PROGRESS_MAX);
        // The bottom bar only displays progress; it appears while the full controls are hidden.
        bottomSeekBar.setEnabled(false);


        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        findViewById(R.id.fl_send).setOnClickListener(this);
        findViewById(R.id.fl_youtube).setOnClickListener(this);
        findViewById(R.id.fl_edit).setOnClickListener(this);

        // A single tap on the root flips the controls; a double tap starts or pauses playback.
        findViewById(R.id.ll_root).setOnTouchListener(new TapTouchListener(new TapTouchListener.OnTapListener() {

            @Override
            public void onSingleTap() {

                showControls(!controlsVisible);
            }

            @Override
            public void onDoubleTap() {
                togglePlay();
            }
        }));

        saveFileText.setOnClickListener(this);

        playButton.setOnClickListener(this);

        loadingView = ApiUtil.findView(mActivity, R.id.loading_layout);
    }

    /**
     * Set by the devocal listener; once true, updateDevocal makes no further changes.
     */
    boolean devocalChanged = false;

    @Override
    public void initData() {
        // With a file present, the name and stored duration are shown at once. The VideoView's
        // duration replaces them 300 ms later, because VideoView only reports a duration once it
        // has prepared the file.
        currentFile = getIntent().getParcelableExtra("key_obj");
        if (currentFile != null){
            filePath = currentFile.getFilePath();
            durationText.setText(currentFile.getDurationStr());
            if(videoView != null){
                progressHandler.postDelayed(() -> {
                    duration = videoView.getDuration();

                    currentFile.setDuration(duration);
                    durationText.setText(currentFile.getDurationStr());
                }, 300);
            }
            fileNameText.setText(FileUtils.getFileNameOrEmpty(filePath));
        }

        // Runs after the 300 ms task is posted but before it fires, so that task reads the
        // duration of the path set here.
        reloadVideo();

        // Completion posts MSG_PLAY_COMPLETE 500 ms later, releases the lock and sets the same
        // path again so the next start plays from the beginning; resumePosition 0 makes togglePlay
        // skip its seek.
        videoView.setOnCompletionListener(mp -> {
            progressHandler.sendEmptyMessageDelayed(MSG_PLAY_COMPLETE, PROGRESS_INTERVAL); //播放结束
            if (wakeLock != null){
                wakeLock.release();
            }
            videoView.setVideoPath(filePath);
            currentFile.setDuration(duration);
            durationText.setText(currentFile.getDurationStr());

            resumePosition = 0;
        });

        // Any playback error shows a toast and leaves the page. Returning true marks the error as
        // handled, so VideoView shows no dialog of its own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            CustomToast.show(R.string.str_file_falute_tip);
            onBackCode();
            return true;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Remembers whether the video was playing when the drag began, so playback restarts
            // when the drag ends.
            boolean resumeAfterSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user seek; the progress loop also calls setProgress, but
                    // with fromUser false.
                    resumePosition = (int) ((long) videoView.getDuration() * seekBar.getProgress() / PROGRESS_MAX);
                    videoView.seekTo(resumePosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // seekTracking makes showControls return at once, so the controls cannot hide
                // mid-drag; any pending hide is removed as well.
                seekTracking = true;
                progressHandler.removeMessages(MSG_SHOW_CONTROLS);
                if (videoView.isPlaying()) {
                    resumeAfterSeek = true;
                    progressHandler.sendEmptyMessage(MSG_PAUSE_PROGRESS);
                    videoView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(seekTracking || videoView != null){
                    seekTracking = false;
                    // Final position from the bar, e.g. progress 1000 on an 80000 ms video gives
                    // 40000 ms, then playback resumes if it was running and a 2 s hide is
                    // scheduled.
                    resumePosition = (int) ((long) videoView.getDuration() * seekBar.getProgress() / PROGRESS_MAX);
                    videoView.seekTo(resumePosition);
                    if (resumeAfterSeek) {
                        videoView.start();
                        progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        resumeAfterSeek = false;
                    }
                    progressHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLS, CONTROLS_HIDE_DELAY);
                }
            }
        });
    }

    /**
     * Reads the current position before changing the path and seeks back to it afterward, so a
     * rename does not move playback.
     */
    private void reloadVideo(){
        filePath = currentFile.getFilePath();
        resumePosition = videoView.getCurrentPosition();
        videoView.setVideoPath( filePath);
        videoView.seekTo(resumePosition);
    }

    boolean seekTracking = false;

    /**
     * Starts true; showControls keeps it in step, and a single tap passes its inverse.
     */
    private boolean controlsVisible = true;

    private static final int MSG_SHOW_CONTROLS = 3;

    /**
     * Removing pending hide messages first keeps only one countdown alive. During a drag the call
     * does nothing, and a hide is re-armed only when the controls are shown during playback.
     */
    private void showControls(boolean show) {
        progressHandler.removeMessages(MSG_SHOW_CONTROLS);

        if (seekTracking)
            return;

        controlsVisible = show;

        ViewAnimations.toggleVisibilityAnimation(seekLayout, show);
        ViewAnimations.toggleVisibilityAnimation(playButton, show);
        ViewAnimations.toggleVisibilityAnimation(bottomSeekBar, !show);

        // Shows the pause image while playing and the play image otherwise.
        playButton.setBackgroundResource(videoView.isPlaying() ? R.mipmap.play_btn_pause : R.mipmap.play_btn_play);

        if(show && videoView.isPlaying()){
            progressHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLS, CONTROLS_HIDE_DELAY);
        }
    }

    boolean fileDeleted = false;
    boolean fileRenamed = false;

    /**
     * A delete returns the path under "key_basic", a rename under "key_obj"; if both flags are
     * set, the second setResult replaces the first.
     */
    @Override
    public void onBackCode() {

        if (fileDeleted){
            Intent intent = new Intent().putExtra("key_basic", filePath);
            setResult(RESULT_OK,intent );
        }

        if (fileRenamed){
            Intent intent = new Intent().putExtra("key_obj", filePath);
            setResult(RESULT_OK, intent);
        }

        super.onBackCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                onBackCode();
                break;
            case R.id.fl_delete:
                deleteFile();
                break;
            case R.id.fl_edit:
                renameFile();
                break;
            case R.id.fl_send:
                shareVideo();
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.tv_save_file:

                // Save-as: renames through FileUtils, moves the catalogue row with it and marks
                // the file renamed, so the new path is returned when the page closes.
                InputDialog.showEditDialogWithDismiss(mActivity, getString(R.string.str_modify_work_name),getString(R.string.str_modify_work_name), (modify, dialog) -> {
                    // Both flags are set before the rename; only fileRenamed affects the result
                    // returned by onBackCode.
                    fileRenamed = true;
                    fileEdited = true;

                    fileNameText.setText(modify);
                    // The rename result becomes both filePath and the bean's path; the bean's name
                    // gets ".mp4" appended before saveFile stores it.
                    filePath = FileUtils.renameRecording(currentFile.getFilePath(), modify);
                    currentFile.setFilePath(filePath);
                    currentFile.setName(modify + ".mp4");
                    RecordFileManager.getInstance().saveFile(currentFile);
                    CustomToast.show(R.string.str_save_file_success);

                    // The page is closed before the dialog is dismissed.
                    onBackCode();

                    dialog.dismiss();
                }, () ->{});
                break;

        }
    }

    /**
     * 分享视频文件
     */
    private void shareVideo() {

        SharePlatformDialog.create(mActivity, (type) ->{

            switch (type){
                case SharePlatformDialog.PLATFORM_WECHAT:
                    ShareHelper.shareMedia(mActivity, "video/*","com.tencent.mm",filePath);

                    break;
                case SharePlatformDialog.PLATFORM_QQ:
                    ShareHelper.shareMedia(mActivity, "video/*","com.tencent.mobileqq",filePath);

                    break;
                case SharePlatformDialog.PLATFORM_TUMBLR:

                    ShareHelper.shareMedia(mActivity,  "video/*","com.tumblr",filePath);
                    break;
                case SharePlatformDialog.PLATFORM_FACEBOOK:

                    ApiUtil.setVisible(loadingView,true);
                    ShareHelper.shareToFacebook(mActivity, filePath, shareDialog, loadingView);
                    break;
                case SharePlatformDialog.PLATFORM_YOUTUBE:

                    ShareHelper.shareMedia(mActivity,  "video/*","com.google.android.youtube",filePath);
                    break;
                case SharePlatformDialog.PLATFORM_TWITTER:
                    ShareHelper.shareMedia(mActivity,  "video/*","com.twitter.android",filePath);
                    break;
                case SharePlatformDialog.PLATFORM_MORE:

                    com.solvifen.alaya.fileutil.FileUtils.shareFile(mActivity, new File(filePath));
                    break;
            }
        }).showWithCancelable(true);
    }


    /**
     * 重命名文件
     */
    private void renameFile() {
        // The field starts with the current name. If another catalogued file has the same name
        // without its extension, a toast is shown and the dialog stays open. Otherwise the bean
        // returned by renameFile replaces currentFile and reloadVideo plays its new path.
        InputDialog.showEditDialog(mActivity, getString(R.string.str_modify_work_name),
                FileUtils.getFileNameOrEmpty(filePath),
                ((modify, dialog) -> {
                    if (isFileNameExists(modify)){
                        CustomToast.show(R.string.str_modify_existed);
                    }else {
                        fileNameText.setText(modify);
                        currentFile = RecordFileManager.getInstance().renameFile(currentFile,modify + ".mp4");
                        CustomToast.show(R.string.str_save_file_success);
                        fileRenamed = true;
                        reloadVideo();
                        dialog.dismiss();
                    }
                }));
    }

    /**
     * 删除文件
     */
    private void deleteFile() {
        InputDialog.showDeleteDialog(mActivity, getString(R.string.str_delete_file),
                getString(R.string.str_tip_delete_file), (v)->{
                    // Deletes the catalogue entry by id, then closes the page, returning the path
                    // under "key_basic".
                    RecordFileManager.getInstance().deleteFile(currentFile.getId());
                    fileDeleted = true;
                    onBackCode();
                });
    }

    /**
     * 播放控制
     */
    private void togglePlay() {
        // The image is chosen from the state before the toggle, so a playing video gets the play
        // image because it is about to pause.
        playButton.setBackgroundResource(videoView.isPlaying() ? R.mipmap.play_btn_play : R.mipmap.play_btn_pause);

        if (videoView.isPlaying()) {
            videoView.pause();
            wakeLock.release();
            // The position is saved after pausing, so a later start or resume seeks back to it.
            resumePosition = videoView.getCurrentPosition();
            progressHandler.sendEmptyMessage(MSG_PAUSE_PROGRESS);
            progressHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        } else {

            if (wakeLock != null){
                wakeLock.acquire();
            }

            // A position of 0 (fresh start or after completion) skips the seek.
            if (resumePosition > 0){
                videoView.seekTo(resumePosition);
            }
            videoView.start();
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            // Starts the progress loop and hides the controls 2 s after playback begins.
            progressHandler.sendEmptyMessageDelayed(MSG_SHOW_CONTROLS, CONTROLS_HIDE_DELAY);
        }
    }

    /**
     * Only two transitions exist. With restore false, devocal is turned on once and
     * devocalSuspended is set. With restore true, isDevocalOpen is applied and the flag is
     * cleared. Neither happens once devocalChanged is true.
     */
    private void updateDevocal(boolean restore){
        // 进入播放页时临时设置为 true，退出时恢复为 isDevocalOpen；用户切换过后不再处理
        if(!devocalSuspended && !restore && !devocalChanged){
            AudioParamHelper.applyRecordModeWithDevocal(true);
            devocalSuspended = true;
        }

        if(devocalSuspended && restore && !devocalChanged){
            AudioParamHelper.applyRecordModeWithDevocal(isDevocalOpen);
            devocalSuspended = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the record mode on exit, unless the user toggled it on this page.
        updateDevocal(true);
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);

        if (wakeLock != null){
            wakeLock.release();
            // Nulling the lock makes the null checks in togglePlay and the completion listener
            // skip it.
            wakeLock = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the Facebook share callback registered in initShareDialog
        // is called.
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Compares the input with every catalogued name after dropping its last four characters, e.g.
     * "clip.mp4" becomes "clip". Empty input returns false without reading the catalogue.
     */
    private boolean isFileNameExists(String modify){
        boolean flag = false;
        if (!TextUtils.isEmpty(modify)){
            List<FileBean> fileBeans = RecordFileManager.getInstance().getAllFiles();
            for (FileBean f : fileBeans){
                if (f.getName().substring(0, f.getName().length() - 4 ).equals(modify)){
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }
}
