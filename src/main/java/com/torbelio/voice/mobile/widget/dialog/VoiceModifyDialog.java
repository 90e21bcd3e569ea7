/*
 * Lets the user choose one of six voice effect scenes, each a row in the layout, and marks the
 * chosen row as selected. createView overrides the BaseSenceDialog hook; it binds the rows and
 * reads the current effect from BaseActivity. swapSceneIndex converts effect params to row
 * positions, both when binding and when BaseActivity reports a change. A tap on a row is refused
 * with a toast when SWRecordService.deviceName is empty. Otherwise the row position is sent to
 * AudioParamHelper.setVoiceModify and the highlight is redrawn.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.service.SWRecordService;
import com.solvifen.solo.R;

public class VoiceModifyDialog extends BaseSenceDialog implements View.OnClickListener {

    private boolean openCamera;
    /**
     * The rows in layout order. Index i is the row that selectedScene value i highlights.
     */
    private View[] sceneViews = new View[6];

    /**
     * bindViews overwrites this starting value with the swapped effect param from BaseActivity.
     */
    private int selectedScene = AudioParamHelper.voiceEffect;

    public TextView label;

    public VoiceModifyDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_voice_modify, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        sceneViews[0] = ApiUtil.findViewIn(view, R.id.ll_sence_first);
        sceneViews[1] = ApiUtil.findViewIn(view, R.id.ll_sence_second);
        sceneViews[2] = ApiUtil.findViewIn(view, R.id.ll_sence_third);
        sceneViews[3] = ApiUtil.findViewIn(view, R.id.ll_sence_fourth);
        sceneViews[4] = ApiUtil.findViewIn(view, R.id.ll_sence_fiveth);
        sceneViews[5] = ApiUtil.findViewIn(view, R.id.ll_sence_sixth);
        ApiUtil.findViewIn(view, R.id.pfl_root).setOnClickListener(this);
        ApiUtil.findViewIn(view, R.id.fl_delete).setOnClickListener(this);

        for (View v : sceneViews) {
            v.setOnClickListener(this);
        }

        // The listener is registered through a static setter on BaseActivity. It uses the same
        // swap, so an effect change reported there moves the highlight.
        selectedScene = swapSceneIndex(BaseActivity.getEffectParam());
        updateSelection();
        BaseActivity.setOnEffectListener(i -> {
            selectedScene = swapSceneIndex(i);
            updateSelection();
        });
    }

    // effect params 1 and 2 sit in swapped positions of the scene list
    public static int swapSceneIndex(int i) {
        // For example, param 1 gives row 2 and param 2 gives row 1. Values 0 and 3 to 5 pass
        // through unchanged, and any value outside 0 to 5 highlights no row.
        if (i == 1) {
            return 2;
        } else if (i == 2) {
            return 1;
        }

        return i;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The delete button and the root container both close the dialog and leave the
            // selection as it is.
            case R.id.fl_delete:
                dismiss();
                return;
            case R.id.pfl_root:
                dismiss();
                return;
            case R.id.ll_sence_first:
                // Each row case first checks for a device name. When it is empty, a toast is shown
                // and the method returns before the selection or the highlight changes.
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 0;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
            case R.id.ll_sence_second:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 1;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
            case R.id.ll_sence_third:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 2;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
            case R.id.ll_sence_fourth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 3;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
            case R.id.ll_sence_fiveth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 4;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
            case R.id.ll_sence_sixth:
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(R.string.tip_connect_device);
                    return;
                }
                selectedScene = 5;
                AudioParamHelper.setVoiceModify(selectedScene);
                break;
        }
        // Reached after a row case passes the device check, or for an id not listed in the switch.
        updateSelection();
    }


    /**
     * Marks only the row that equals selectedScene. When the device name is empty, each other row
     * is also made unclickable and faded to an alpha of 0.25, while the selected row keeps its
     * clickable state and alpha.
     */
    private void updateSelection() {
        final int size = sceneViews.length;
        for (int i = 0; i < size; i++) {
            if (selectedScene == i) {
                sceneViews[i].setSelected(true);
            } else {
                sceneViews[i].setSelected(false);
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    sceneViews[i].setClickable(false);
                    sceneViews[i].setAlpha(0.25f);
                }
            }
        }
    }

    public VoiceModifyDialog setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
        return this;
    }
}
