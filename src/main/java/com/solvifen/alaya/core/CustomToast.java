/*
 * Shows messages through one shared toast built on the application context, with a custom layout
 * pinned near the top of the screen. The static show helpers get the lazily created instance, set
 * its text and duration through chained private setters, then display it, so each call reuses and
 * overwrites the same toast. The overridden show and cancel keep a static flag recording whether
 * the toast was cancelled last.
 */
package com.solvifen.alaya.core;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.record.R;
import com.torbelio.record.RecordApp;

public class CustomToast extends Toast {

    private static CustomToast instance = null;
    private static boolean wasCancelled = false;

    /**
     * The first call creates the toast under the class lock, and later calls return that same
     * object.
     */
    public static CustomToast getInstance() {
        if (instance == null) {
            synchronized (CustomToast.class) {
                if (instance == null) {
                    instance = new CustomToast();
                }
            }
        }
        return instance;
    }

    private CustomToast() {
        super(RecordApp.getContext());
        initView(this);    //自定义 toast 布局
    }

    private TextView messageView;

    /**
     * 自定义 toast 布局
     **/
    private void initView(Toast toast) {
        View tipsView = LayoutInflater.from(RecordApp.getContext()).inflate(R.layout.toast_mb, null);
        messageView = tipsView.findViewById(R.id.toast_content);

        // The vertical offset is a quarter of the screen width, not its height: on a 1080 px wide
        // screen the toast sits 270 px below the top.
        int distance = ResourceUtils.getScreenSize().x * 25 /100;
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, distance);
        toast.setView(tipsView);
    }


    private CustomToast setMessageResource(int msgResouceId) {
        return setMessage(ResourceUtils.getString(msgResouceId));
    }

    private CustomToast setMessage(String msg) {
        // messageView is filled in by initView during construction and stays null if the layout
        // has no toast_content view, in which case the text is left unchanged.
        if (messageView != null) messageView.setText(msg);
        return this;
    }

    private CustomToast setDurationValue(int duration) {
        setDuration(duration);
        return this;
    }

    public static void show(int resouceId, int length) {
        // The message resource goes through ResourceUtils.getString, so a negative id shows an
        // empty string.
        getInstance().setMessageResource(resouceId).setDurationValue(length).show();
    }

    public static void show(int resouceId) {
        show(resouceId, 300);
    }

    @Deprecated
    public static void showMessage(String msg, int length) {
        getInstance().setMessage(msg).setDurationValue(length).show();
    }

    @Deprecated
    public static void showMessage(String msg) {
        showMessage(msg, 300);
    }


    @Override
    public void cancel() {
        super.cancel();
        wasCancelled = true;
    }

    @Override
    public void show() {
        super.show();
        wasCancelled = false;
    }
}
