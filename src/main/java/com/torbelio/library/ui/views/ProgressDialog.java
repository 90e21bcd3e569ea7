package com.torbelio.library.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.solvifen.solo.R;

/**
 * A dialog over a given layout that holds a ProgressBar (id progress_bar) and a cancel control
 * (id cancel_btn). The setters chain and take effect on show.
 */
public class ProgressDialog {

    private final Activity activity;
    private Dialog dialog;
    private View contentView;
    private View.OnClickListener cancelClickListener;
    private boolean cancelable = true;

    public ProgressDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflated without a parent, so the root's layout_ attributes are not applied. Must come
     * before the first show.
     */
    public ProgressDialog setLayout(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        return this;
    }

    /**
     * The cancel control closes the dialog, then calls the listener.
     */
    public ProgressDialog setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    /**
     * False keeps the back key and outside touches from closing the dialog.
     */
    public ProgressDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialog show() {
        // The dialog and its content are set up only once, so setLayout after the first show
        // changes nothing shown.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CustomProgressDialog);
            dialog.setContentView(contentView);
            View cancelView = contentView.findViewById(R.id.cancel_btn);
            if (cancelView != null) {
                // The listener field is read at click time, so one set after show still applies.
                cancelView.setOnClickListener(v -> {
                    dismiss();
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(v);
                    }
                });
            }
        }
        // Applied on every show, so setCancelable takes effect at the next show.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The layout's bar; null before setLayout.
     */
    public ProgressBar getProgressBar() {
        return contentView == null ? null : (ProgressBar) contentView.findViewById(R.id.pb_download);
    }
}
