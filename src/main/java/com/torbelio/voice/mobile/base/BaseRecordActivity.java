/*
 * Recording screen base that takes an accompaniment chosen in another activity, hands it to the
 * inherited recorder whenever it is idle, and turns a saved recording into a file record before
 * opening the matching player. Returning from the player marks the first finished work once
 * through onFirstWorkDone; pressing back while recording asks before stopping; device changes
 * either reset a devocal setting or close open dialogs.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.media2.PrefsHelper;
import com.torbelio.voice.mobile.audio.BitmapUtil;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.voice.mobile.widget.dialog.DialogHelper;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;

/**
 * 录音界面基类，共性功能摘出
 */
public abstract class BaseRecordActivity extends AbsRecordActivity {

    // 选择基音文件
    public static final int REQUEST_BASIC = 3006;
    // 播放录音文件
    public static final int REQUEST_PLAYER = 3007;
    // 此次录音伴奏
    protected String basicPath = "";
    /**
     * Display rotation read once in initData and not updated afterwards.
     */
    protected int rotation = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The accompaniment is reapplied on return to the screen only when a recorder exists, a
        // path has been chosen and no recording is in progress.
        if (null != recorder && !TextUtils.isEmpty(basicPath) && !isRecording()) {
            recorder.setAccompanimentPath(basicPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogHelper.dismissAllDialogs();
    }

    @Override
    public void initData() {
        super.initData();
        rotation = getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * @param name 不为空添加或者修改该设备，为空表示移除了设备
     */
    @Override
    public void onDeviceModify(String name) {
        super.onDeviceModify(name);
        // A non-empty name means a device was added or changed: the stored preference (default
        // true) maps true to 0 and false to 1. Empty or null means it was removed, so open dialogs
        // are closed.
        if (!TextUtils.isEmpty(name)) {
            AudioParamHelper.setDevocalAutoType(
                    PrefsHelper.getBoolean(PreferenceManager.getDefaultSharedPreferences(ApiUtil.getContext()),
                            "devocalautotype", true) ? 0 : 1);
        } else {
            DialogHelper.dismissAllDialogs();
        }
    }

    @Override
    protected void onRecordSaved(String path) {
        // An empty or null path skips both the thumbnail and the player.
        if (!TextUtils.isEmpty(path)) {
            //如果是录视频，录制完成时创建缩略图
            if (path.endsWith(".mp4")) {
                // The thumbnail is built on its own thread at 270x480 and written to the video's
                // thumb path only if decoding succeeds; the player opens without waiting for it.
                new Thread(() -> {
                    Bitmap b = BitmapUtil.createVideoThumbnail(path, 270, 480);
                    if (b != null) {
                        BitmapUtil.saveBitmap(FileUtils.getThumbPath(path), b);
                    }
                }).start();
            }
            openPlayer();
        }
    }

    private void openPlayer() {
        // Works from the inherited recordFilePath rather than the saved path argument; if the
        // import returns null no player opens.
        FileBean fileBean = RecordFileManager.getInstance().importFile(recordFilePath);
        if (fileBean == null) {
            return;
        }
        Intent playIntent = new Intent();
        // The .mp4 extension alone decides the video flag and whether the video or audio player is
        // launched.
        if (recordFilePath.endsWith(".mp4")) {
            fileBean.setVideo(true);
            playIntent.setClass(mActivity, ActVideoPlayer.class);
        } else {
            fileBean.setVideo(false);
            playIntent.setClass(mActivity, ActAudioPlayer.class);
        }
        // The record is saved before the destroyed check, so it persists even when the activity is
        // gone and no player starts.
        RecordFileManager.getInstance().saveFile(fileBean);
        if (!this.destroyed) {
            playIntent.putExtra("key_obj", fileBean);
            playIntent.putExtra(ActAudioPlayer.KEY_FROM_RECORD, true);
            // 跳转至回放页面查看数据
            startActivityForResult(playIntent, REQUEST_PLAYER);
        }
    }

    /**
     * 首次完成录制并保存后调用
     */
    protected void onFirstWorkDone() {
    }

    @Override
    public void onBackCode() {
        if (isRecording()) {
            // While recording, back only shows the exit confirmation, whose confirm stops the
            // recording; otherwise the normal back handling runs.
            DialogHelper.showExitConfirmDialog(mActivity, (v) -> toggleRecord(false));
        } else {
            super.onBackCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the player counts, whatever its result code; the "first_work" flag makes
        // onFirstWorkDone run only once until that preference is cleared.
        if (REQUEST_PLAYER == requestCode) {
            if (!PrefUtils.getBoolean("first_work", false)) {
                //第一次录制保存时引导
                PrefUtils.setBoolean("first_work", true);
                onFirstWorkDone();
            }
        } else if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case REQUEST_BASIC:
                    // A missing extra leaves basicPath null, so onBasicSelected gets false and the
                    // recorder is handed null.
                    basicPath = data.getStringExtra("key_basic");
                    onBasicSelected(!TextUtils.isEmpty(basicPath));
                    //更新伴奏
                    if (null != recorder) {
                        recorder.setAccompanimentPath(basicPath);
                    }
                    break;
            }
        }
    }

    protected abstract void onBasicSelected(boolean hasBasic);

}
