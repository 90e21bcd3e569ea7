/*
 * Shows a bottom-anchored settings sheet over the recording activity, with a tab bar and pager
 * holding a parameter page and a voice-effect page in camera mode, or only the effect page
 * otherwise. The selected parameter mode and effect live in the static fields
 * AudioParamHelper.unusedMode and voiceEffect; clicks, BaseActivity effect and reverb callbacks
 * and the seek bar all write there, and refreshState redraws the item highlights from them. One
 * shared seek bar edits the value of the current parameter mode and follows the system volume in
 * mode 0. The dialog is built lazily on the first showDialog, so setCameraMode and
 * setOnDismissListener must be called before that. A volume observer is registered at build time
 * and unregistered on dismiss.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.record.R;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.common.VolumeObserver;
import com.torbelio.voice.mobile.base.AbsRecordActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.torbelio.voice.mobile.widget.SettingsSeekBar;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.alaya.core.DensityUtils;
import com.solvifen.service.SWRecordService;

import java.lang.reflect.Field;

/**
 * One instance serves as the listener for tab changes, for clicks on every parameter, effect,
 * record and root view, and for the shared seek bar.
 */
public class VoiceSettingsDialog implements TabLayout.OnTabSelectedListener
        , View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected Activity activity;
    private Dialog dialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private View parameterView;
    private View modifyView;

    private View backgroundView;
    private boolean cameraMode;
    /**
     * Filled in the order music, monitor, reverb, ans so that each index equals the
     * AudioParamHelper.unusedMode value that onClick sets for that item; refreshParameterItems
     * relies on this match.
     */
    private View[] parameterItems = new View[4];
    /**
     * Each index equals both the AudioParamHelper.voiceEffect value that highlights the item and
     * the argument onClick passes to setVoiceModify.
     */
    private View[] sceneItems = new View[6];
    private SettingsSeekBar seekBar;
    private VolumeObserver volumeMonitor;
    private DismissListener dismissListener;
    private ImageView seekBarSpecialBg;
    /**
     * Bounds of the seek bar's original progress drawable, reapplied when updateSeekBar swaps a
     * fresh white drawable back in for the 0..100 modes.
     */
    private Rect progressBounds;
    private ImageView recordButton;
    /**
     * No setter for this is shown, so the dialog is built with touch-outside cancel on.
     */
    private boolean cancelableOnTouchOutside = true;

    /**
     * Serves the two page views that initViews inflated once; pages are reused rather than
     * recreated, so cameraMode must not change after the adapter is set.
     */
    private class SettingsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Camera mode gives two pages, the parameter page and the effect page; otherwise only
            // the effect page.
            return cameraMode ? 2 : 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position 0 is the parameter page only in camera mode; the single page in normal mode
            // is the effect page.
            View view;
            if (cameraMode) {
                if (position == 0) {
                    view = parameterView;
                } else {
                    view = modifyView;
                }
            } else {
                view = modifyView;
            }
            // The returned view is also the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Only stores the activity; no view work happens until the first showDialog.
     */
    public VoiceSettingsDialog(Activity context) {
        activity = context;
    }

    /**
     * Inflates the content, styles the window as a full-width sheet at the bottom, and wires the
     * key, dismiss and volume listeners.
     */
    private VoiceSettingsDialog buildDialog() {
        View view = createContentView(activity);

        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(this.cancelableOnTouchOutside);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(wl);

        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        wl.dimAmount = 0.5f;
        // Back dismisses on its first press only, ignoring auto-repeat. A first press of either
        // volume key in mode 0 resyncs the bar to ActivityChecks.getCurrentVolume().
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    dismiss();
                }
            } else {
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && event.getRepeatCount() == 0) {
                    if (AudioParamHelper.unusedMode == 0) {
                        seekBar.setProgress(ActivityChecks.getCurrentVolume());
                    }
                }
            }
            // Returning false leaves the key unconsumed, so the system still adjusts the volume
            // and still handles back.
            return false;
        });
        // Runs after a cancel (back, a touch outside) as after dismiss().
        dialog.setOnDismissListener(dialogInterface -> {
            // Unregistering here as well as in dismiss() covers the cancel paths that bypass
            // dismiss().
            volumeMonitor.unregister();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        // Registered only once, during the first build.
        volumeMonitor = new VolumeObserver(activity);
        volumeMonitor.register();
        volumeMonitor.setVolumeListener(volume -> {
            if (seekBar.isShown() && AudioParamHelper.unusedMode == 0) {
                // Scales the stream volume to the 0..100 bar with integer division; for example,
                // volume 7 of a maximum of 15 gives 700 / 15 = 46.
                seekBar.setProgress(volume * 100 / volumeMonitor.getMaxVolume());
            }
        });
        return this;
    }

    public VoiceSettingsDialog setOnDismissListener(DismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    /**
     * Builds on the first call only; later calls reshow the same dialog, views and listeners.
     */
    protected void showDialog() {
        if (dialog == null) {
            buildDialog();
        }
        dialog.show();
    }

    /**
     * Also unregisters the observer directly, since the dismiss listener runs only once the dialog
     * has a window.
     */
    protected void dismiss() {
        volumeMonitor.unregister();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected View createContentView(Activity activity) {
        View view = View.inflate(activity, com.solvifen.solo.R.layout.layout_voice_settings, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        backgroundView = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.voice_settings_bg);
        // The background tint depends on cameraMode, which must therefore be set before building.
        if (!cameraMode) {
            backgroundView.setBackgroundColor(Color.parseColor("#19ffffff"));
        } else {
            backgroundView.setBackgroundColor(Color.parseColor("#33000000"));
        }
        // Clicks on the root view reach onClick, which dismisses the dialog.
        ApiUtil.findView(activity, com.solvifen.solo.R.id.ll_root).setOnClickListener(this);
        //录音界面
        parameterView = View.inflate(activity, com.solvifen.solo.R.layout.layout_record_parameter, null);
        parameterItems[0] = ApiUtil.findViewIn(parameterView, com.solvifen.solo.R.id.ll_music);
        parameterItems[1] = ApiUtil.findViewIn(parameterView, com.solvifen.solo.R.id.ll_minitor);
        parameterItems[2] = ApiUtil.findViewIn(parameterView, com.solvifen.solo.R.id.ll_reverber);
        parameterItems[3] = ApiUtil.findViewIn(parameterView, com.solvifen.solo.R.id.ll_ans);
        for (View view2 : parameterItems) {
            view2.setOnClickListener(this);
        }
        //录音变声界面
        modifyView = View.inflate(activity, com.solvifen.solo.R.layout.layout_voice_modify, null);
        sceneItems[0] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_first);
        sceneItems[1] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_second);
        sceneItems[2] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_third);
        sceneItems[3] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_fourth);
        sceneItems[4] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_fiveth);
        sceneItems[5] = ApiUtil.findViewIn(modifyView, com.solvifen.solo.R.id.ll_sence_sixth);
        for (View view1 : sceneItems) {
            view1.setOnClickListener(this);
        }
        seekBar = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.setting_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Captured from the drawable the layout assigns, before updateSeekBar replaces it.
        progressBounds = seekBar.getProgressDrawable().getBounds();
        seekBarSpecialBg = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.seekbar_special_bg);
        tabLayout = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.tab_layout);
        viewPager = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.view_pager);
        recordButton = ApiUtil.findViewIn(view, com.solvifen.solo.R.id.setting_record);
        // The casts here and in onClick require the host activity to be a RecordActivity, which is
        // also an AbsRecordActivity; any other activity throws ClassCastException.
        if (((RecordActivity) activity).isRecording()) {
            // Sets the record button icon to match whether recording is already in progress.
            recordButton.setImageResource(com.solvifen.solo.R.drawable.btn_record_stop);
        } else {
            recordButton.setImageResource(com.solvifen.solo.R.mipmap.home_btn_start);
        }
        recordButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setAdapter(new SettingsPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        // Tab titles follow the page order of SettingsPagerAdapter; in normal mode the only tab is
        // the effect tab.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0) {
                if (cameraMode) {
                    tabLayout.getTabAt(0).setText(activity.getString(com.solvifen.solo.R.string.str_parameters));
                } else {
                    tabLayout.getTabAt(0).setText(activity.getString(com.solvifen.solo.R.string.str_sound_effect));
                }
            }
            if (i == 1) {
                tabLayout.getTabAt(1).setText(activity.getString(com.solvifen.solo.R.string.str_sound_effect));
            }
        }

        viewPager.setCurrentItem(0);
        fixTabWidths(tabLayout);

        // Effect codes from BaseActivity pass through convertEffectIndex before being used as
        // sceneItems indexes.
        AudioParamHelper.voiceEffect = convertEffectIndex(BaseActivity.getEffectParam());
        refreshState();
        BaseActivity.setOnEffectListener(voiceEffect -> {
            AudioParamHelper.voiceEffect = convertEffectIndex(voiceEffect);
            refreshState();
        });
        // A reverb change from elsewhere moves the bar only while the reverb mode (2) is the one
        // being edited.
        BaseActivity.setOnReverberListener(reverber -> {
            int pro = AudioParamHelper.reverberationToProgress(reverber);
            if (AudioParamHelper.unusedMode == 2) {
                seekBar.setProgress(pro);
            }
        });
    }

    /**
     * Swaps codes 1 and 2 and passes every other value unchanged: 0 gives 0, 1 gives 2, 2 gives 1,
     * 3 gives 3.
     */
    public static int convertEffectIndex(int i) {
        int index;
        if (i == 1) {
            index = 2;
        } else if (i == 2) {
            index = 1;
        } else {
            index = i;
        }
        return index;
    }


    @Override
    public void onClick(View view) {
        // Every effect and parameter item needs a connected device, meaning a non-empty
        // SWRecordService.deviceName; without one it shows a toast and returns before
        // refreshState.
        switch (view.getId()) {
            case com.solvifen.solo.R.id.ll_sence_first: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(0);
            }
            break;
            case com.solvifen.solo.R.id.ll_sence_second: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(1);
            }
            break;
            case com.solvifen.solo.R.id.ll_sence_third: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(2);
            }
            break;
            case com.solvifen.solo.R.id.ll_sence_fourth: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(3);
            }
            break;
            case com.solvifen.solo.R.id.ll_sence_fiveth: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(4);
            }
            break;
            case com.solvifen.solo.R.id.ll_sence_sixth: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.setVoiceModify(5);
            }
            break;
            case com.solvifen.solo.R.id.ll_music: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                // Switching mode updates the shared static first, because updateSeekBar and
                // onStopTrackingTouch read it.
                AudioParamHelper.unusedMode = 0;
                updateSeekBar(0, true);
            }
            break;
            case com.solvifen.solo.R.id.ll_minitor: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.unusedMode = 1;
                updateSeekBar(1, true);
            }
            break;
            case com.solvifen.solo.R.id.ll_ans: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.unusedMode = 3;
                updateSeekBar(3, true);
            }
            break;
            case com.solvifen.solo.R.id.ll_reverber: {
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    CustomToast.show(com.solvifen.solo.R.string.tip_connect_device);
                    return;
                }
                AudioParamHelper.unusedMode = 2;
                updateSeekBar(2, true);
            }
            break;
            case com.solvifen.solo.R.id.setting_record:
                // The icon is updated only when toggleRecord reports success, and it is read back
                // from isRecording rather than assumed.
                if (((AbsRecordActivity) activity).toggleRecord(false)) {
                    if (!((RecordActivity) activity).isRecording()) {
                        recordButton.setImageResource(com.solvifen.solo.R.mipmap.home_btn_start);
                    } else {
                        recordButton.setImageResource(com.solvifen.solo.R.drawable.btn_record_stop);
                    }

                }
                break;
            case com.solvifen.solo.R.id.ll_root:
                dismiss();
                break;
        }
        // Redraws highlights after the record toggle, after a root click and after any item click
        // that had a device.
        refreshState();
    }

    /**
     * When visible is false the bar is made INVISIBLE rather than GONE, so it keeps its space.
     * onStartTrackingTouch treats a touch on it as a request to close.
     */
    private void updateSeekBar(int modeIndex, boolean visible) {
        // Modes 2 and 3 use a 0..3 stepped bar drawn over seekBarSpecialBg with a transparent
        // progress drawable; modes 0 and 1 use a 0..100 bar with the white drawable.
        if (visible) {
            if (modeIndex == 2 || modeIndex == 3) {
                seekBar.setMax(3);
                seekBar.setProgressDrawable(activity.getResources().getDrawable(com.solvifen.solo.R.color.transparent));
                seekBarSpecialBg.setVisibility(View.VISIBLE);
            } else {
                seekBar.setMax(100);
                seekBar.setProgressDrawable(activity.getResources().getDrawable(com.solvifen.solo.R.drawable.bg_seekbar_white));
                if (progressBounds != null) {
                    seekBar.getProgressDrawable().setBounds(progressBounds);
                }
                seekBarSpecialBg.setVisibility(View.GONE);
            }
            // The bar starts from the value stored for the mode, so switching modes shows each
            // mode's own setting.
            seekBar.setProgress(AudioParamHelper.getModeValue(modeIndex));
        } else {
            seekBarSpecialBg.setVisibility(View.GONE);
        }
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshState() {
        refreshSceneItems();
        refreshParameterItems();
    }

    /**
     * Highlights the item whose index equals unusedMode.
     */
    private void refreshParameterItems() {
        if (parameterItems != null) {
            int size = parameterItems.length;
            for (int i = 0; i < size; i++) {
                if (AudioParamHelper.unusedMode == i) {
                    parameterItems[i].setSelected(true);
                } else {
                    parameterItems[i].setSelected(false);
                    // With no device, every item other than the selected one becomes unclickable
                    // and faded; nothing shown here restores them.
                    if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                        parameterItems[i].setClickable(false);
                        parameterItems[i].setAlpha(0.25f);
                    }
                }
            }
        }
    }

    /**
     * Same rule as refreshParameterItems, keyed on voiceEffect instead.
     */
    private void refreshSceneItems() {
        int size = sceneItems.length;
        for (int i = 0; i < size; i++) {
            if (AudioParamHelper.voiceEffect == i) {
                sceneItems[i].setSelected(true);
            } else {
                sceneItems[i].setSelected(false);
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    sceneItems[i].setClickable(false);
                    sceneItems[i].setAlpha(0.25f);
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Page 1 is the effect page, which has no use for the parameter bar, so it is hidden
        // there and shown again on the parameter page.
        if (tab.getPosition() == 1) {
            updateSeekBar(AudioParamHelper.unusedMode, false);
        } else if (seekBar.getVisibility() == View.INVISIBLE) {
            updateSeekBar(AudioParamHelper.unusedMode, true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A touch on the hidden bar, which still takes up space, closes the sheet instead of
        // editing a value.
        if (seekBar.getVisibility() == View.INVISIBLE) {
            dismiss();
        }
        this.seekBar.setTextVisible(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only when the drag ends, for whichever mode is current, in that
        // mode's range of 0..3 or 0..100; onProgressChanged does nothing.
        AudioParamHelper.setModeValue(AudioParamHelper.unusedMode, seekBar.getProgress());
    }

    /**
     * Posted so it runs after the tabs have been laid out. It relies on the TabLayout's first
     * child being the LinearLayout tab strip and on each tab view's own class declaring a private
     * mTextView field.
     */
    public void fixTabWidths(final TabLayout tabLayout) {
        tabLayout.post(() -> {
            try {
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                int dp10 = DensityUtils.dp2px(tabLayout.getContext(), 10.0F);
                // Each tab is made as wide as its text, with padding removed and 10dp of margin on
                // either side.
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    // read the tab's private text view to size the tab to its text
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    int width = mTextView.getWidth();
                    if (width == 0) {
                        // A zero width means the text view has not been laid out yet, so it is
                        // measured with unbounded specs to get its natural width.
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = dp10;
                    params.rightMargin = dp10;
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Must be called before the first showDialog, because the background, the pages and the tab
     * titles are all fixed when the dialog is built.
     */
    public VoiceSettingsDialog setCameraMode(boolean openCamera) {
        this.cameraMode = openCamera;
        return this;
    }
}
