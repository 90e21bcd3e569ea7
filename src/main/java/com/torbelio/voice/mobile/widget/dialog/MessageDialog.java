/*
 * Builds message, confirm, delete and custom-content dialogs on one inflated layout, with
 * chainable setters and static helpers for common cases. The class extends Dialog but keeps its
 * own inner Dialog. The constructor inflates the layout into that inner dialog and sizes its
 * window by orientation, the setters fill the title, message and button views, and showDialog or
 * showWithCancelable shows the inner dialog. Button and delete handlers call closeDialog before
 * the caller's listener; it dismisses the inner dialog and clears the field, so that instance
 * cannot be shown again. buildCustomDialog is a separate path that wraps any view in a plain
 * Dialog without these setters.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbelio.library.percent.PercentLinearLayout;
import com.solvifen.alaya.core.ResourceUtils;
import com.torbelio.voice.mobile.audio.ScreenUtil;
import com.solvifen.solo.R;

public class MessageDialog extends Dialog {
    /**
     * Applied to the inner dialog at construction; showWithCancelable can replace it just before
     * showing.
     */
    private boolean canceledOnTouchOutside = true;
    /**
     * The dialog that is actually shown. After closeDialog it is null, so the show methods do
     * nothing and isShowing returns false.
     */
    private Dialog dialog;
    private Activity activity;
    private View contentView;

    private TextView titleView;
    private TextView messageView;
    /**
     * Holds the view passed to setCustomView.
     */
    private PercentLinearLayout customContainer;
    /**
     * Section shown on its own by setDeleteButton and setMiddleView, which hide the top and button
     * sections.
     */
    private PercentLinearLayout middleLayout;
    private PercentLinearLayout topLayout;
    private PercentLinearLayout buttonLayout;

    private TextView deleteView;
    private Button confirmButton;
    private Button cancelButton;

    public MessageDialog(Activity context) {
        // The visible content lives in the inner dialog created next, not in this Dialog.
        super(context);
        activity = context;
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.layout_sabine_dialog, null);
            initViews(contentView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, layoutParams);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(upEvent);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        Point point = ScreenUtil.getScreenSize(activity);
        // Portrait uses 68% of point.x, otherwise 61.8% of point.y, and the cast truncates. A
        // point.x of 1080 in portrait gives 734 (from 734.4); a point.y of 1080 in landscape gives
        // 667 (from 667.44).
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = (int) (point.x * 0.68); // 宽度
        } else {
            lp.width = (int) (point.y * 0.618); // 宽度
        }
        // Applies the edited attributes to the inner dialog's window.
        dialog.onWindowAttributesChanged(lp);

    }

    /**
     * Looks up each section and control once. Later setters use these fields without null checks,
     * except for middleLayout and customContainer.
     */
    private void initViews(View contentView) {
        if (contentView != null) {
            buttonLayout = contentView.findViewById(R.id.pll_btn);
            confirmButton = contentView.findViewById(R.id.confirm_btn);
            cancelButton = contentView.findViewById(R.id.cancel_btn);
            topLayout = contentView.findViewById(R.id.pll_top);
            customContainer = contentView.findViewById(R.id.lt_difine);
            middleLayout = contentView.findViewById(R.id.pll_middle);
            deleteView = contentView.findViewById(R.id.tv_delete);
            messageView = contentView.findViewById(R.id.tv_message);
            titleView = contentView.findViewById(me.nereo.selector.R.id.tv_title);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public boolean isShowing() {
        // Reports the inner dialog's state, so it is false once closeDialog has cleared the field.
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Dismisses the inner dialog but keeps the reference, unlike closeDialog, so showDialog can
     * show it again.
     */
    @Override
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * A negative resource id hides the title. Zero is still passed to ResourceUtils as a real id. The
     * lint suppression allows a plain int that may not be a resource id.
     */
    @Override
    @SuppressLint("ResourceType")
    public void setTitle(int tile) {
        if (tile < 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ResourceUtils.getString(tile));
        }
    }

    /**
     * Null or empty hides the title; any other text is shown as given.
     */
    public MessageDialog setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Gravity is applied only when text is shown; an empty title hides the view and leaves its
     * gravity unchanged.
     */
    public MessageDialog setTitleWithGravity(String title, int gravity) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setGravity(gravity);
        }
        return this;
    }

    public MessageDialog setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        return this;
    }

    /**
     * With isHtml true the text goes through Html.fromHtml, so tags become styled spans; empty
     * text hides the message either way.
     */
    public MessageDialog setMessageWithHtml(String message, boolean isHtml) {
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            if (isHtml) {
                messageView.setText(Html.fromHtml(message));
            } else {
                messageView.setText(message);
            }
        }
        return this;
    }

    /**
     * Shows the confirm button; an empty label keeps the label the layout defines. Each call
     * replaces the click handler, which closes the dialog first and only then runs
     * confirmListener; a null listener makes the button only close.
     */
    public MessageDialog setConfirmButton(final View.OnClickListener confirmListener, String sureString) {
        confirmButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sureString)) {
            confirmButton.setText(sureString);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }

            }
        });
        return this;
    }

    /**
     * The colour is set before delegating, so setConfirmButton's label and handler rules still
     * apply.
     */
    public MessageDialog setConfirmButtonWithColor(View.OnClickListener btnOk, String sureString, int sureColor) {
        confirmButton.setTextColor(sureColor);
        return setConfirmButton(btnOk, sureString);
    }

    /**
     * backResouce is a drawable resource id used as the button background.
     */
    public MessageDialog setConfirmButtonWithStyle(View.OnClickListener btnOk, String sureString, int sureColor, int backResouce) {
        confirmButton.setTextColor(sureColor);
        confirmButton.setBackgroundResource(backResouce);
        return setConfirmButton(btnOk, sureString);
    }

    /**
     * Works like setConfirmButton for the cancel button: an empty label keeps the default, and a
     * click closes the dialog before calling any listener.
     */
    public MessageDialog setCancelButton(View.OnClickListener cancleListener, String cancelString) {
        cancelButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cancelString)) {
            cancelButton.setText(cancelString);
        }
        cancelButton.setOnClickListener(v -> {
            closeDialog();
            if (cancleListener != null) {
                cancleListener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Switches to a middle-only layout with a single delete text. When middleLayout is missing
     * nothing changes, including the click handler.
     */
    public void setDeleteButton(View.OnClickListener cancleListener, String deleteString) {
        if (middleLayout != null) {
            middleLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(deleteString)) {
                deleteView.setText(deleteString);
            }
            deleteView.setOnClickListener(v -> {
                closeDialog();
                if (cancleListener != null) {
                    cancleListener.onClick(v);
                }
            });
        }
    }

    /**
     * Resolves cancelString through the activity's resources and passes the text on.
     */
    public MessageDialog setCancelButtonRes(View.OnClickListener cancleOk, int cancelString) {
        return this.setCancelButton(cancleOk, activity.getResources().getString(cancelString));
    }

    /**
     * Replaces any earlier custom view; the new one fills the container's width and wraps its
     * height.
     */
    public MessageDialog setCustomView(View contentView) {
        if (customContainer != null) {
            customContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customContainer.addView(contentView, layoutParams);
        }
        return this;
    }

    /**
     * Like setDeleteButton, it hides the top and button sections, then replaces the middle
     * section's children with contentView.
     */
    public void setMiddleView(View contentView) {
        if (middleLayout != null) {
            middleLayout.removeAllViews();
            topLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middleLayout.addView(contentView, layoutParams);
        }
    }

    /**
     * After this no show path works on this instance, since each one checks the cleared field.
     */
    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Replaces the touch-outside setting from construction right before showing.
     */
    public void showWithCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * An empty title or message hides that view. The empty cancel label keeps the layout's default
     * text, and the null listener makes cancel only close.
     */
    private static MessageDialog createDialog(Activity context, String title, String message) {
        return new MessageDialog(context).setTitleText(title).setMessage(message)
                .setCancelButton(null, "");
    }

    public static void showMessage(Activity context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setCancelButton(null, ResourceUtils.getString(R.string.str_dialog_know));
        dialog.showDialog();
    }

    /**
     * Only attaches the handler. Each long press builds and shows a new delete dialog, and
     * returning true consumes the long press.
     */
    public static void showOnLongClick(Activity context, View longClickView, String longClickText, View.OnClickListener listener) {
        longClickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageDialog dialog = new MessageDialog(context);
                dialog.setDeleteButton(listener, longClickText);
                dialog.showWithCancelable(true);
                return true;
            }
        });
    }

    /**
     * The empty title leaves only the message and two buttons; deleteClick runs after the dialog
     * has closed.
     */
    public static void showDeleteConfirm(Activity context, String message,
                                         final View.OnClickListener deleteClick) {
        MessageDialog.createDialog(context, "", message).setConfirmButton(deleteClick,
                ResourceUtils.getString(R.string.delete)).setCancelButton(null, "").showDialog();

    }

    public static void showOkDialog(Activity context, String message,
                                    final View.OnClickListener deleteClick) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setConfirmButtonWithColor(deleteClick, ResourceUtils.getString(R.string.ok),
                Color.parseColor("#ce09bb07"));
        dialog.setCancelButton(null, "");
        dialog.showDialog();
    }

    /**
     * Confirm only; its null listener just closes the dialog.
     */
    public static void showConfirm(Activity context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        dialog.setConfirmButtonWithColor(null, "确定", Color.parseColor("#ce09bb07"));
        dialog.showDialog();
    }

    public static void showSureDialog(Activity context, String title, String message, String sureTxt,
                                      final View.OnClickListener sureClick) {
        MessageDialog dialog = MessageDialog.createDialog(context, title, message);
        dialog.setConfirmButtonWithColor(sureClick, sureTxt, Color.parseColor("#ce09bb07"));
        dialog.setCancelButton(null, "");
        dialog.showDialog();
    }

    public static void showCallDialog(Activity context, String title, String message,
                                      final View.OnClickListener sureClick) {
        MessageDialog dialog = MessageDialog.createDialog(context, title, message);
        dialog.setConfirmButtonWithColor(sureClick, "拨打", Color.parseColor("#1789F4"));
        dialog.setCancelButton(null, "");
        dialog.showDialog();
    }

    /**
     * The empty message hides the message view so contentView shows in its place. createDialog has
     * already added a cancel button, so both buttons appear.
     */
    public static void showCustomView(Activity context, String title, View contentView, View.OnClickListener confirmListener) {
        MessageDialog dialog = MessageDialog.createDialog(context, title, "");
        dialog.setCustomView(contentView);
        dialog.setConfirmButton(confirmListener, ResourceUtils.getString(R.string.ok));
        dialog.showDialog();
    }

    /**
     * Returns a dialog that has not been shown; the caller shows and dismisses it.
     */
    public static Dialog createCustomDialog(Activity activity, View contentView) {
        return buildCustomDialog(activity, contentView);
    }

    /**
     * Unlike the constructor path, outside touches do not cancel this dialog, and its width is 74%
     * of point.x in any orientation, so a point.x of 1080 gives 799 (from 799.2).
     */
    private static Dialog buildCustomDialog(Activity activity, View contentView) {
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, layoutParams);
        dialog.setCanceledOnTouchOutside(false);

        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(upEvent);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        Point point = ScreenUtil.getScreenSize(activity);
        lp.width = (int) (point.x * 0.74); // 宽度
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }

}
