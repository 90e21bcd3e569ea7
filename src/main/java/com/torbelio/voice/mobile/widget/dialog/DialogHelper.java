/*
 * Static entry points that build and show the record screen's dialogs and keep the last mode or
 * settings, camera and effect-detail dialog in static fields so dismissAllDialogs can close them
 * later. showModeDialog and showSettingDialog write the same field, so opening one replaces the
 * reference to the other. The firmware prompt appears only for a connected device whose name
 * matches and whose firmware compares below the expected version. Showing it also sets an
 * application-wide flag that blocks further prompts while it stays set.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.library.audio.dialog.FirmwareUpdateDialog;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.common.AppConstants;
import com.solvifen.alaya.core.ResourceUtils;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.solo.R;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.util.SwissUtils;

public class DialogHelper {

    /**
     * Holds whichever RecordModeDialog or VoiceModifyDialog was shown last, because both
     * showModeDialog and showSettingDialog assign it.
     */
    private static BaseSenceDialog modeDialog;
    private static VoiceSettingsDialog cameraDialog;
    private static EffectDetailDialog modeSelectDialog;

    /**
     * Cleared only by dismissFirmwareUpdateTip; dismissAllDialogs leaves it alone.
     */
    private static FirmwareUpdateDialog firmwareUpdateDialog;

    /**
     * The message is the current date-time placed between two string resources. The confirm button
     * gets no listener of its own.
     */
    public static void showVideoInterruptionDialog(Activity activity) {
        String videoPrefix = ResourceUtils.getString(R.string.dialog_record_video_interruption_front_body);
        String date = DateTimeUtils.getCurrentDateTime();
        String videoSuffix = ResourceUtils.getString(R.string.dialog_record_video_interruption_after_body);
        String text = videoPrefix + date + videoSuffix;
        new MessageDialog(activity)
                .setMessage(text)
                .setConfirmButton(null, ResourceUtils.getString(R.string.dialog_bt_confirm))
                .showDialog();
    }

    /**
     * The cancel button gets no listener. Only the confirm button runs the caller's listener.
     */
    public static void showExitConfirmDialog(Activity activity, View.OnClickListener comfireLisetener) {
        String message = ResourceUtils.getString(R.string.record_audio_recording_sure_to_exit);
        new MessageDialog(activity)
                .setMessage(message)
                .setCancelButton(null, ResourceUtils.getString(R.string.cancel))
                .setConfirmButton(comfireLisetener, ResourceUtils.getString(R.string.ok))
                .showDialog();
    }

    /**
     * Returns true only when the prompt was actually built and shown. The checks run in this
     * order: no update already flagged, a non-empty device name, a name containing either of two
     * model substrings, then a positive result from comparing the expected firmware version with
     * the device's.
     */
    public static boolean showFirmwareUpdateTip(Activity context) {
        boolean shown = false;
        if (!KsongApplication.isFirmwareUpdating()) {
            if (!TextUtils.isEmpty(SWRecordService.deviceName)) {
                if ((SWRecordService.deviceName.contains("小米麦霸") || SWRecordService.deviceName.contains(
                        "Sabine SOLO")) && SwissUtils.compareVersions(AppConstants.DeviceVersion.firmwareVersion,
                        DeviceFacade.getInstance().getDeviceInfo().getFirmwareVersion()) > 0) {
                    firmwareUpdateDialog = new FirmwareUpdateDialog(context).buildDialog();
                    firmwareUpdateDialog.show();
                    // While this flag is set, later calls skip every check and return false.
                    KsongApplication.setFirmwareUpdating(true);
                    shown = true;
                }
            }
        }

        return shown;
    }

    /**
     * The dialog is cancelled and then nulled, so a second call does nothing.
     */
    public static void dismissFirmwareUpdateTip() {
        if (firmwareUpdateDialog != null) {
            firmwareUpdateDialog.cancel();
            firmwareUpdateDialog = null;
        }
    }

    /**
     * Overwrites cameraDialog without dismissing a dialog it held before. Only the newest one
     * stays reachable from dismissAllDialogs.
     */
    public static void showCameraDialog(Activity activity, boolean openCamera,
                                        DismissListener onDismissListener) {
        cameraDialog = new VoiceSettingsDialog(activity)
                .setCameraMode(openCamera)
                .setOnDismissListener(onDismissListener);
        cameraDialog.showDialog();
    }

    public static void showModeDialog(Activity activity, boolean openCamera,
                                      DismissListener onDismissCallBack) {
        modeDialog = new RecordModeDialog(activity)
                .setDarkBackground(openCamera)
                .setDismissCallback(onDismissCallBack);
        modeDialog.showDialog();
    }

    public static void showSettingDialog(Activity activity, boolean openCamera,
                                         DismissListener onDismissCallBack) {
        modeDialog = new VoiceModifyDialog(activity)
                .setOpenCamera(openCamera)
                .setDismissCallback(onDismissCallBack);

        modeDialog.showDialog();
    }

    /**
     * With no device name, only a toast is shown and modeSelectDialog keeps whatever it held
     * before.
     */
    public static void showModeSelectDialog(Activity activity, int modeIndex,
                                            DismissListener onDismissCallBack) {
        if (TextUtils.isEmpty(SWRecordService.deviceName)) {
            CustomToast.show(R.string.tip_connect_device);
        } else {
            modeSelectDialog = new EffectDetailDialog(activity, modeIndex).setDismissListener(
                    onDismissCallBack);
            modeSelectDialog.showDialog();
        }
    }

    /**
     * Each field is dismissed and then nulled, so calling this twice is harmless. Dialogs whose
     * references were replaced by later show calls cannot be reached here.
     */
    public static void dismissAllDialogs() {
        if (modeDialog != null) {
            modeDialog.dismiss();
            modeDialog = null;
        }
        if (modeSelectDialog != null) {
            modeSelectDialog.dismiss();
            modeSelectDialog = null;
        }
        if (cameraDialog != null) {
            cameraDialog.dismiss();
            cameraDialog = null;
        }
    }
}
