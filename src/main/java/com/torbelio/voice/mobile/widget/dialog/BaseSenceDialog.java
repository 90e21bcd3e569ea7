package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the bottom-sheet scene dialogs. The content comes from createView on the first
 * showDialog, so setters a subclass reads while building must be called before that.
 */
public abstract class BaseSenceDialog {
    protected Activity activity;
    private Dialog dialog;
    private DismissListener dismissListener;

    public BaseSenceDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract View createView(LayoutInflater inflater);

    private void initDialog() {
        View view = createView(LayoutInflater.from(activity));
        // The style comes from the record module's R, not this app's.
        dialog = new Dialog(activity, com.torbelio.record.R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.dimAmount = 0.5f;
        // This applies the full width and the half dim to the window.
        dialog.onWindowAttributesChanged(wl);
        // Acting only when the repeat count is 0 means a held key closes the dialog once.
        // Returning false still lets the dialog handle Back itself.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dismiss();
            }
            return false;
        });
        // The listener is read when the dialog closes, so setDismissCallback works before or after
        // the first show.
        dialog.setOnDismissListener(dialogInterface -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public BaseSenceDialog setDismissCallback(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Built once and reused, so later shows keep the same views.
     */
    public void showDialog() {
        if (dialog == null) {
            initDialog();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sizes each tab to its text, as the voice settings dialog does.
     */
    protected void setupTabLayout(TabLayout tabLayout) {
        // A VoiceSettingsDialog is built here only so its fixTabWidths can be called.
        new VoiceSettingsDialog(activity).fixTabWidths(tabLayout);
    }
}
