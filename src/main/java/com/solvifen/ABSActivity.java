/*
 * Provides a shared base for the app's screens that keeps each screen in step with broadcasts
 * about recording, the headset, the battery and storage. onCreate registers an inner receiver for
 * five actions, and onDestroy unregisters it. The receiver turns each broadcast into a call on an
 * abstract hook that the subclass implements. onResume reads static state on SWRecordService and
 * RecordState. It reconnects a headset when no device name is known, and it hands off to the
 * recording screen when a jump is pending.
 */
package com.solvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.torbelio.record.R;
import com.solvifen.RecordConstants.ActionNames;
import com.solvifen.RecordConstants.ExtraKeys;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.alaya.core.BluetoothUtils;
import com.solvifen.alaya.core.ExecutorManager;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.service.RecordState;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.api.DeviceFacade;

/**
 * Activity 基类
 */

public abstract class ABSActivity extends FragmentActivity {
    /**
     * Self reference set in onCreate; the inner receiver and onResume use it for the foreground
     * check and the component name.
     */
    public ABSActivity mAbsActivity;
    private CommandReceiver commandBroadCast;
    /**
     * Seeded from the service's static name in onCreate, then overwritten by command and
     * modify-device broadcasts; becomes null if a broadcast lacks the extra.
     */
    public String deviceName = "";
    private String TAG = "ABSActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAbsActivity = this;
        // Replaces the default tag so that log lines name the concrete subclass.
        TAG = mAbsActivity.getLocalClassName();
        deviceName = SWRecordService.deviceName;

        commandBroadCast = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionNames.ACTION_COMMAND);
        intentFilter.addAction(ActionNames.ACTION_MODIFY_DEVICE);
        intentFilter.addAction(ActionNames.ACTION_PRESS_HOME);
        intentFilter.addAction(ActionNames.ACTION_BATTERY_MODIFY);
        intentFilter.addAction(ActionNames.ACTION_USABLE_SPACE);
        // From API 33 (TIRAMISU) a receiver for non-system actions must declare whether it is
        // exported; these actions are app-internal, so it is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandBroadCast, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // A connected headset with an empty service-side name means no device session exists yet,
        // so a connection is started.
        if ("".equals(SWRecordService.deviceName) && BluetoothUtils.isHeadsetConnected()) {
            DeviceFacade.getInstance().connect();
        }

        if (RecordState.RecordStatus.START == RecordState.recordStatus) {
            if (SWRecordService.pendingJump) {
                // The flag is cleared before the class check, so only the first screen resumed
                // during a recording consumes the pending jump.
                SWRecordService.pendingJump = false;
                String currentClass = mAbsActivity.getComponentName().getClassName();
                if (!isRecordAudio(currentClass)) {
                    // The jump runs 200 ms later on the executor rather than inside onResume.
                    ExecutorManager.getInstance().schedule(() -> jumpToRecordActivity(), 200L);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards unregisterReceiver, which throws for a receiver that was never registered.
        if (null != commandBroadCast) {
            unregisterReceiver(commandBroadCast);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                onBackCode();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackCode();
    }

    /**
     * Default back behaviour closes the screen; subclasses override it to change back handling.
     */
    public void onBackCode() {
        finish();
    }

    public void onHomeBack() {
        LogUtils.e(TAG, "onHomeBack");
    }

    public void onBlueRecord() {
        LogUtils.e(TAG, "onBlueRecord");
        jumpToRecordActivity();
    }

    private class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionNames.ACTION_COMMAND.equals(action)) {
                deviceName = intent.getStringExtra(ExtraKeys.DEVICE_NAME_KEY);
                // A command broadcast always records the device name, but it starts recording only
                // when this screen is in the foreground, so background screens do not jump.
                if (ActivityChecks.isForeground(mAbsActivity)) {
                    onBlueRecord();
                }
            } else if (ActionNames.ACTION_MODIFY_DEVICE.equals(action)) {
                deviceName = intent.getStringExtra(ExtraKeys.DEVICE_NAME_KEY);
                onDeviceModify(deviceName);
            } else if (ActionNames.ACTION_PRESS_HOME.equals(action)) {
                onHomeBack();
            } else if (ActionNames.ACTION_BATTERY_MODIFY.equals(action)) {
                // Battery and storage warnings pass a localized tip string to the subclass instead
                // of the raw intent.
                onLowBattery(getString(R.string.str_tip_battary));
            } else if (ActionNames.ACTION_USABLE_SPACE.equals(action)) {
                onLackStorage(getString(R.string.str_tip_usable_space));
            }
        }
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void jumpToRecordActivity();

    public abstract boolean isRecordAudio(String clsName);

    public abstract void onDeviceModify(String deviceName);

    public abstract void onLowBattery(String tip);

    public abstract void onLackStorage(String tip);
}
