/*
 * Shows a sheet of three text rows, filled from one of five fixed string-resource lists chosen by
 * a type code, and reports the chosen row to a listener. showSelectDialog sets the order of calls:
 * the constructor inflates the layout and sizes the window, setSelectType picks the list and
 * writes the row text and the highlighted row, setSelectListener stores the callback, and
 * showDialog displays the sheet. A row tap and a back press both go through dismissWithResult. It
 * reports selectedIndex with that row's string, then dismisses the dialog and drops it, so the
 * instance cannot be shown again.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.audio.ScreenUtil;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.core.ResourceUtils;
import com.solvifen.solo.R;

/**
 * 底部弹出的选项选择对话框
 */
public class ActionSheetDialog implements View.OnClickListener {
    /**
     * Type codes for setSelectType, each of which picks the string-resource list shown in the
     * rows. A code outside these five leaves items null, so no text is bound and no selection is
     * reported.
     */
    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_DEVOCAL = 1;
    public static final int TYPE_FEEDBACK = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_SIGNOUT = 4;

    private Dialog dialog;
    private TextView itemFirst;
    private TextView itemSecond;
    private TextView itemThird;
    private View hintLayout;
    /**
     * Rows in display order, so index i in items and in selectedIndex maps to itemViews[i]; filled
     * by initViews.
     */
    private TextView[] itemViews = new TextView[3];
    private Activity activity;
    private ActionSheetDialog.OnItemSelectListener selectListener;
    /**
     * Fixed two-entry lists. dismissWithResult compares against signoutItems by reference to skip
     * the report when the sheet is closed with back.
     */
    private final int[] feedbackItems = {R.string.str_feek_back_delete_item, R.string.str_feek_back_delete_all};
    private final int[] fileItems = {R.string.str_file_rename, R.string.str_file_delete};
    private final int[] signoutItems = {R.string.str_signout_dialog_confirm, R.string.str_signout_dialog_cancel};
    private int[] items;
    /**
     * Index of the highlighted or tapped row; it stays -1 until setSelectType stores the caller's
     * position.
     */
    private int selectedIndex = -1;

    public ActionSheetDialog(Activity context) {
        this(context, true);
    }

    public ActionSheetDialog(final Activity context, boolean bottom) {
        this.activity = context;
        dialog = new Dialog(activity, com.torbelio.record.R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_select_dialog, null);
        initViews(contentView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView, layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(downEvent);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        dialog.dispatchKeyEvent(upEvent);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // When bottom is false the window keeps the gravity from the dialog style.
        if (bottom) {
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        Point point = ScreenUtil.getScreenSize(context);
        // Full screen width as reported by ScreenUtil, with lp.x = 0 for no horizontal offset;
        // onWindowAttributesChanged applies the edited attributes to the window.
        lp.width = point.x; // 宽度
        dialog.onWindowAttributesChanged(lp);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back with repeat count 0 reports the current selection as a non-click once per
                // press. Returning false leaves the dialog's own back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        dismissWithResult(false);
                    }
                }
                return false;
            }
        });
    }

    private void initViews(View contentView) {
        itemFirst = contentView.findViewById(R.id.item_first);
        itemSecond = contentView.findViewById(R.id.item_second);
        itemThird = contentView.findViewById(R.id.item_third);
        hintLayout = contentView.findViewById(R.id.fl_hint);

        itemSecond.setOnClickListener(this);
        itemThird.setOnClickListener(this);
        itemFirst.setOnClickListener(this);
        itemViews[0] = itemFirst;
        itemViews[1] = itemSecond;
        itemViews[2] = itemThird;
    }

    /**
     * Maps the tapped row's id to its index; any other id keeps the previous selectedIndex and
     * still dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_first:
                selectedIndex = 0;
                break;
            case R.id.item_second:
                selectedIndex = 1;
                break;
            case R.id.item_third:
                selectedIndex = 2;
                break;
            default:
                break;
        }
        dismissWithResult(true);
    }

    /**
     * isClick is true for a row tap and false for back. Nothing is reported unless both a listener
     * and items are set. An index past the end is pulled back to the last entry: with two items
     * and selectedIndex 4, the report is index 1. For the sign-out list a back press closes the
     * sheet without a report. Afterwards the dialog field is null, so later calls skip the
     * dismiss.
     */
    public void dismissWithResult(boolean isClick) {
        if (selectListener != null && items != null) {
            if (selectedIndex >= items.length) {
                selectedIndex = items.length - 1;
            }
            if (isClick || items != signoutItems)
                selectListener.onItemSelected(selectedIndex, ResourceUtils.getString(items[selectedIndex]));
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Needs the views from initViews. It picks the list for type, shows the hint only for
     * TYPE_LIGHT and binds the text, and selectPosition becomes the highlighted row.
     */
    private ActionSheetDialog setSelectType(int type, int selectPosition) {
        this.selectedIndex = selectPosition;
        if (type == TYPE_LIGHT) {
            ApiUtil.setVisible(hintLayout, true);
            items = AudioParamHelper.lightNameRes;
        } else if (TYPE_DEVOCAL == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = AudioParamHelper.devocalNameRes;
        } else if (TYPE_FEEDBACK == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = feedbackItems;
        } else if (TYPE_FILE == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = fileItems;
        } else if (TYPE_SIGNOUT == type) {
            ApiUtil.setVisible(hintLayout, false);
            items = signoutItems;
        }
        bindData();
        return this;
    }

    /**
     * Writes item i's string resource into row i and marks only the row equal to selectedIndex as
     * selected; with selectedIndex at -1 no row is marked.
     */
    private void bindData() {
        LogUtils.e("bindData", "selectPosition = " + selectedIndex);
        if (items != null) {
            int size = items.length;
            for (int i = 0; i < size; i++) {
                itemViews[i].setText(items[i]);
                itemViews[i].setSelected(i == selectedIndex);
            }
        }
    }

    private ActionSheetDialog setSelectListener(ActionSheetDialog.OnItemSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    /**
     * The chain sets the type before the listener, and showDialog comes last, so the listener is
     * in place before the user can tap.
     */
    public static void showSelectDialog(Activity context, int type, int selectPos, OnItemSelectListener listener) {
        new ActionSheetDialog(context).setSelectType(type, selectPos).setSelectListener(listener).showDialog();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int pos, String item);
    }
}
