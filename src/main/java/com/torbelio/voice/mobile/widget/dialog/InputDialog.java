/*
 * Wraps an Android Dialog around a shared layout that shows either an editable text field or a
 * read-only message, with confirm and cancel buttons wired through chained setters. The
 * constructor inflates and binds the layout, sizes the window to 69% of the screen width and
 * forwards any dismissal to an optional DismissListener. The static helpers start from
 * createDialog, choose edit or read-only mode, then call showDialog, which also raises the soft
 * keyboard when the editor is visible. After dismissDialog the wrapped Dialog is dropped, so the
 * same instance cannot be shown again.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.audio.ScreenUtil;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.ResourceUtils;

/**
 * 弹出编辑框
 */
public class InputDialog {

    private EditText messageEdit;
    private TextView messageText;
    /**
     * Set to null by dismissDialog. showDialog checks it before showing.
     */
    private Dialog dialog;
    private Activity activity;
    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    private View editorLayout;

    /**
     * Read inside the window's dismiss callback at the moment of dismissal, so it may be set any
     * time before then.
     */
    private DismissListener dismissListener;

    private View extraView;
    private View contentView;

    public InputDialog(Activity activity) {
        this(activity, false);
    }

    /**
     * When gravityBottom is true, the dialog uses the action-sheet style and bottom-centred
     * gravity. Otherwise it uses the other style with default placement.
     */
    public InputDialog(Activity activity, boolean gravityBottom) {
        this.activity = activity;

        dialog = new Dialog(activity,
                gravityBottom ? R.style.ActionSheetDialogStyle : com.solvifen.solo.R.style.CustomProgressDialog);

        // In a new instance contentView is still null, so the layout is inflated and its views
        // bound on every construction.
        if (this.contentView == null) {
            contentView =
                    LayoutInflater.from(this.activity).inflate(com.solvifen.solo.R.layout.layout_ksong_dialog, null);
            initViews(contentView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Android requires window features to be requested before any content is added, so this
        // call must stay ahead of addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(contentView, layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        if (gravityBottom) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        int y = ResourceUtils.getScreenSize().x;
        lp.y = y * 3 / 100;
        Point point = ScreenUtil.getScreenSize(activity);
        // For a 1080-pixel-wide screen, 1080 * 0.69 = 745.2, which is truncated to 745.
        lp.width = (int) (point.x * 0.69);
        dialog.onWindowAttributesChanged(lp);
        // Fires on every dismissal path, including the dismissDialog calls made by the button
        // handlers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    private void initViews(View contentView) {

        // All views are looked up in the shared layout. If an id is missing, the later null checks
        // in setMessage and getInputText apply.
        confirmButton = contentView.findViewById(com.solvifen.solo.R.id.confirm_btn);
        cancelButton = contentView.findViewById(com.solvifen.solo.R.id.cancel_btn);
        messageText = contentView.findViewById(com.solvifen.solo.R.id.tv_message);
        messageEdit = contentView.findViewById(com.solvifen.solo.R.id.et_message);
        editorLayout = contentView.findViewById(com.solvifen.solo.R.id.ll_editor);
    }

    public InputDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
        }
        return this;
    }

    /**
     * The handler dismisses first and only then runs the caller's listener. A null listener just
     * closes the dialog.
     */
    public InputDialog setConfirmButton(String okStr, int textcolor, View.OnClickListener confirmListener) {
        confirmButton.setText(okStr);
        confirmButton.setTextColor(textcolor);
        confirmButton.setOnClickListener(v -> {
            dismissDialog();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Replaces any click handler set earlier on the confirm button, including the one from
     * setModifyListener.
     */
    public InputDialog setConfirmListener(View.OnClickListener confirmListener) {
        confirmButton.setOnClickListener(v -> {
            dismissDialog();
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Unlike the other setters, this handler does not dismiss. On non-empty input the listener
     * receives the wrapped Dialog and decides whether to close it. Empty input shows a toast and
     * leaves the dialog open. With a null listener, a tap does nothing.
     */
    public InputDialog setModifyListener(int sureColor, ModifyListener onModifyListener) {
        confirmButton.setTextColor(sureColor);
        confirmButton.setOnClickListener(v -> {
            if (onModifyListener != null) {
                String editMsg = getInputText();
                if (!TextUtils.isEmpty(editMsg)) {
                    onModifyListener.onModify(editMsg, dialog);
                } else {
                    CustomToast.show(com.solvifen.solo.R.string.str_please_input_new_name);
                }
            }
        });
        return this;
    }

    /**
     * Sets the colour first, then delegates to setConfirmListener, which dismisses before calling
     * btnOk.
     */
    public InputDialog setConfirmColor(int sureColor, View.OnClickListener btnOk) {
        confirmButton.setTextColor(sureColor);
        return setConfirmListener(btnOk);
    }

    /**
     * Every static helper passes null here, so cancel only dismisses.
     */
    public InputDialog setCancelListener(View.OnClickListener cancleListener) {
        cancelButton.setOnClickListener(v -> {
            dismissDialog();
            if (cancleListener != null) {
                cancleListener.onClick(v);
            }
        });
        return this;
    }

    /**
     * 编辑模式/只读模式
     */
    public InputDialog setEditable(boolean editable) {
        // The two views are toggled in opposite directions. showSoftInput reads the editor's
        // visibility, so call this before showDialog.
        ApiUtil.setVisible(editorLayout, editable);
        ApiUtil.setVisible(messageText, !editable);
        return this;
    }

    /**
     * Writes the text into both views so it is present whichever mode setEditable picks.
     */
    public InputDialog setMessage(String message) {
        if (messageText != null) {
            messageText.setText(message);
        }
        if (messageEdit != null) {
            messageEdit.setText(message);
        }
        return this;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The keyboard request is made even when the dialog was already dismissed. showSoftInput
     * returns early if the editor is hidden.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
        showSoftInput();
    }

    /**
     * Returns an empty string when the edit field was not found in the layout.
     */
    public String getInputText() {
        if (messageEdit == null) {
            return "";
        }
        return messageEdit.getText().toString();
    }

    public InputDialog setOnDismissListener(DismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    public void showSoftInput() {
        // Nothing happens in read-only mode or when the edit field is missing.
        if (messageEdit == null || editorLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // Posted with a 50 ms delay instead of running at once. The cursor then moves to the end
        // of the existing text; for example, after "abc" the selection index is 3.
        messageEdit.postDelayed(() -> {
            messageEdit.setFocusable(true);
            messageEdit.setFocusableInTouchMode(true);
            messageEdit.requestFocus();

            messageEdit.setSelection(messageEdit.getText().toString().length());

            InputMethodManager inputManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(messageEdit, 0);
        }, 50);
    }

    /**
     * Chains the shared setup. The cancel listener passed here wraps a dismiss around the caller's
     * listener.
     */
    private static InputDialog createDialog(Activity activity, boolean gravityBottom, String title,
                                            String message, View.OnClickListener cancleListener) {
        return new InputDialog(activity, gravityBottom)
                .setTitle(title)
                .setMessage(message)
                .setCancelListener(cancleListener);
    }

    /**
     * Confirm goes through setModifyListener, so empty input is rejected and the caller must close
     * the Dialog it receives.
     */
    public static void showEditDialog(Activity activity, String title, String message,
                                      ModifyListener onModifyListener) {
        InputDialog dialog = createDialog(activity, false, title, message, null)
                .setModifyListener(Color.parseColor("#2AC489"), onModifyListener)
                .setEditable(true);
        dialog.showDialog();
    }

    /**
     * Same as showEditDialog, plus a callback that runs on any dismissal.
     */
    public static void showEditDialogWithDismiss(Activity activity, String title, String message,
                                                 ModifyListener onModifyListener, DismissListener onDismissListener) {
        InputDialog dialog = createDialog(activity, false, title, message, null)
                .setModifyListener(Color.parseColor("#2AC489"), onModifyListener)
                .setOnDismissListener(onDismissListener)
                .setEditable(true);
        dialog.showDialog();
    }

    /**
     * Read-only variant whose confirm button is labelled delete. It dismisses and then runs
     * onClickListener.
     */
    public static void showDeleteDialog(Activity activity, String title, String message,
                                        View.OnClickListener onClickListener) {
        createDialog(activity, false, title, message, null)
                .setConfirmButton(activity.getString(com.solvifen.solo.R.string.delete), Color.parseColor("#333333"),
                        onClickListener)
                .setEditable(false)
                .showDialog();
    }

    /**
     * Passes an empty title and uses the confirm label. Otherwise it matches showDeleteDialog.
     */
    public static void showConfirmDialog(Activity activity, String message,
                                         View.OnClickListener onClickListener) {
        createDialog(activity, false, "", message, null)
                .setConfirmButton(activity.getString(com.solvifen.solo.R.string.dialog_bt_confirm),
                        Color.parseColor("#333333"), onClickListener)
                .setEditable(false)
                .showDialog();
    }

    /**
     * Receives the non-empty input together with the wrapped Dialog, so the implementer controls
     * when it closes.
     */
    public interface ModifyListener {
        void onModify(String input, Dialog dialog);
    }

}
