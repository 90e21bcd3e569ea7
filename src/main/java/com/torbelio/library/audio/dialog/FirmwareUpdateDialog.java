package com.torbelio.library.audio.dialog;

import android.app.Activity;

import com.solvifen.solo.R;
import com.torbelio.voice.mobile.common.AppConstants;
import com.torbelio.voice.mobile.widget.dialog.MessageDialog;

/**
 * Tells the user the headset's firmware is older than the version this app records with and
 * should be updated; its one button closes it.
 */
public class FirmwareUpdateDialog {

    private final Activity activity;
    private MessageDialog dialog;

    public FirmwareUpdateDialog(Activity activity) {
        this.activity = activity;
    }

    public FirmwareUpdateDialog buildDialog() {
        // The message shows the firmware version held in AppConstants.DeviceVersion.
        dialog = new MessageDialog(activity)
                .setMessage(activity.getString(R.string.str_firmware_update_tip,
                        AppConstants.DeviceVersion.firmwareVersion))
                .setConfirmButton(null, activity.getString(R.string.ok));
        return this;
    }

    /**
     * buildDialog must have run first; until then dialog is null.
     */
    public void show() {
        dialog.showDialog();
    }

    /**
     * Also needs buildDialog first.
     */
    public void cancel() {
        dialog.dismiss();
    }
}
