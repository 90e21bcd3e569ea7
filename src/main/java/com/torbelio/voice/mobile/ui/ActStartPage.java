/*
 * Shows the start page for 2000 ms, then checks every permission in PermissionUtil.PERMISSIONS. If
 * all are granted it opens RecordActivity and calls onBackCode; otherwise it asks the system for
 * them. On any denial a dialog sends the user to the app settings and sets returnedFromSettings,
 * so the next onResume runs the check again.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.torbelio.voice.mobile.audio.PermissionUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.solo.R;

public class ActStartPage extends BaseActivity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other request code are ignored there.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 1355;
    /**
     * Only read in onActivityResult, where it must arrive together with RESULT_OK before
     * permissions are checked again.
     */
    private static final int REQUEST_CODE_OPEN_SETTINGS = 1000;                // 应用详情
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, which is the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start_page);

        initView();
    }

    /**
     * Set only by the dialog button that opens app settings and consumed by the next onResume. It
     * is cleared before the check runs, so later resumes do not check again unless the button is
     * tapped again.
     */
    boolean returnedFromSettings = false;

    @Override
    protected void onResume() {
        super.onResume();
        if(returnedFromSettings){ //在设置页面授权完， 尝试再次进入应用
            returnedFromSettings = false;
            checkPermissionsAndGo();
        }
    }

    @Override
    public void initView() {
        // Waits 2000 ms before the first permission check, so the start page stays on screen for
        // at least that long before the record page or a permission prompt appears. A page left
        // before then drops the check in onDestroy.
        handler.postDelayed(() -> {
            checkPermissionsAndGo();
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including the
        // delayed first check.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the record page first and then calls BaseActivity's onBackCode for this page.
     */
    private void openRecordPage(){
        Intent intent = new Intent(mActivity, RecordActivity.class);
        startActivity(intent);
        onBackCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REQUEST_CODE_OPEN_SETTINGS == requestCode) {
            // 从应用详情返回后， 重新检测权限
            checkPermissionsAndGo();
        }
    }

    private void checkPermissionsAndGo(){

        // Uses the same array that is requested below, so a user who has already granted
        // everything never sees a system prompt.
        if (PermissionUtil.hasAllPermissions(mActivity, PermissionUtil.PERMISSIONS)) {
            // 如果全部授权了,可直接进入应用使用;
            openRecordPage();
        } else {
            // 如果有未授权的,申请权限;
            ActivityCompat.requestPermissions(mActivity, PermissionUtil.PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * 系统请求权限回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.e("onRequestPermissionsResult");
        // 如果所有权限申请成功, 进入应用
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // A single denied entry in grantResults is enough to show the dialog instead of
            // opening the record page.
            if (PermissionUtil.isAllGranted(grantResults)) {
                openRecordPage();
            } else {
                // 如果存在没有授权的, 弹出对话框,提供去权限设置页面
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * 显示拒绝授权对话框
     */
    private void showPermissionDeniedDialog() {
        LogUtils.e("openAppDetails");

        // The dialog has one confirm button; its click opens app settings and arms the recheck in
        // onResume.
        MessageDialog.showSureDialog(mActivity, "权限提示",
                "录制音视频文件需要使用到 “本地录音” “拍照和录像” 和 “读写手机存储” 等权限，请到 “应用信息 -> 权限” 中授予！", "去授权", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtil.openAppSettings(mActivity);
                        returnedFromSettings = true;
                    }
                });
    }
}
