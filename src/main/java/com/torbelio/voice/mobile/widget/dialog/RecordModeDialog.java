/*
 * Dialog listing three recording scenes on a single pager page, with a tab and a button that
 * starts or stops recording. Tapping a scene while not recording changes the shared
 * AudioParamHelper.recordMode and shows a detail line that a handler hides after 3 seconds. Every
 * tap then refreshes the scenes' highlight. The hosting activity is cast to RecordActivity and
 * AbsRecordActivity, so it must be a RecordActivity.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.base.AbsRecordActivity;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.solvifen.service.SWRecordService;
import com.solvifen.solo.R;

public class RecordModeDialog extends BaseSenceDialog implements View.OnClickListener {

    private View sencePageView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView senceDetailText;
    /**
     * Index i stands for recordMode value i: 0 normal, 1 follow, 2 voices. updateSenceSelection
     * relies on this order.
     */
    private View[] senceViews = new View[3];
    private ImageView recordButton;

    private boolean darkBackground;

    /**
     * Any message hides the detail text. onClick removes pending messages before showing new text,
     * then queues a fresh one 3000 ms later.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            senceDetailText.setVisibility(View.INVISIBLE);
        }
    };

    public RecordModeDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_record_mode, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The flag picks one of two background colours for the mode panel.
        if (!darkBackground) {
            ApiUtil.findViewIn(view, R.id.record_mode_bg)
                    .setBackgroundColor(Color.parseColor("#19ffffff"));
        } else {
            ApiUtil.findViewIn(view, R.id.record_mode_bg)
                    .setBackgroundColor(Color.parseColor("#33000000"));
        }
        // The scene page is inflated on its own and handed to the pager through ModePagerAdapter.
        sencePageView = View.inflate(activity, R.layout.layout_record_sence, null);
        senceViews[0] = ApiUtil.findViewIn(sencePageView, R.id.ll_sence_normal);
        senceViews[1] = ApiUtil.findViewIn(sencePageView, R.id.ll_sence_follow);
        senceViews[2] = ApiUtil.findViewIn(sencePageView, R.id.ll_sence_voices);
        for (View v : senceViews) {
            v.setOnClickListener(this);
        }
        senceDetailText = ApiUtil.findViewIn(view, R.id.tv_sence_detail);

        tabLayout = ApiUtil.findViewIn(view, R.id.tab_layout);
        viewPager = ApiUtil.findViewIn(view, R.id.view_pager);
        ModePagerAdapter adapter = new ModePagerAdapter();
        viewPager.setAdapter(adapter);

        // Binding the tabs to the pager creates tab 0 from the adapter, so getTabAt(0) below
        // depends on this call coming first.
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(activity.getString(R.string.str_sence));
        setupTabLayout(tabLayout);

        recordButton = ApiUtil.findViewIn(view, R.id.setting_record);
        // The icon reflects the recording state at the time the views are built.
        if (((RecordActivity) activity).isRecording()) {
            recordButton.setImageResource(R.drawable.btn_record_stop);
        } else {
            recordButton.setImageResource(R.mipmap.home_btn_start);
        }
        recordButton.setOnClickListener(this);

        updateSenceSelection();
    }

    /**
     * A scene tap returns early while recording, or when that scene is already selected. In both
     * cases the delayed hide and the highlight refresh are skipped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sence_normal:
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                if (AudioParamHelper.recordMode != 0) {
                    handler.removeMessages(0);
                    senceDetailText.setVisibility(View.VISIBLE);
                    senceDetailText.setText(
                            activity.getString(R.string.str_sence_normal_deteils));
                    AudioParamHelper.setRecordMode(0);
                } else {
                    return;
                }
                break;
            case R.id.ll_sence_follow:
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                if (AudioParamHelper.recordMode != 1) {
                    handler.removeMessages(0);
                    senceDetailText.setVisibility(View.VISIBLE);
                    senceDetailText.setText(
                            activity.getString(R.string.str_sence_sing_along_details));
                    AudioParamHelper.setRecordMode(1);
                } else {
                    return;
                }
                break;
            case R.id.ll_sence_voices:
                if (((RecordActivity) activity).isRecording()) {
                    return;
                }
                if (AudioParamHelper.recordMode != 2) {
                    handler.removeMessages(0);
                    senceDetailText.setVisibility(View.VISIBLE);
                    senceDetailText.setText(
                            activity.getString(R.string.str_sence_cantata_details));
                    AudioParamHelper.setRecordMode(2);
                } else {
                    return;
                }
                break;
            case R.id.setting_record:
                // The icon is updated only when toggleRecord reports true, and it is then chosen
                // from the new recording state.
                if (((AbsRecordActivity) activity).toggleRecord(false)) {
                    if (!((RecordActivity) activity).isRecording()) {
                        // 停止录音
                        recordButton.setImageResource(R.mipmap.home_btn_start);
                    } else {
                        // 开始录音
                        recordButton.setImageResource(R.drawable.btn_record_stop);
                    }
                }
                break;
        }
        // Reached after a scene change or a record-button tap. Either way a hide of the detail
        // text is scheduled 3 seconds later.
        handler.sendEmptyMessageDelayed(0, 3000);
        updateSenceSelection();
    }

    /**
     * 设置某个模式歌手点击状态和不可点击状态
     */
    private void updateSenceSelection() {
        // The scene matching recordMode is selected and the rest are deselected. With no device
        // name, every unselected scene is also made non-clickable and dimmed to 25% opacity. This
        // method never sets them back to clickable or full opacity.
        if (senceViews != null) {
            int size = senceViews.length;
            for (int i = 0; i < size; i++) {
                if (AudioParamHelper.recordMode == i) {
                    senceViews[i].setSelected(true);
                } else {
                    senceViews[i].setSelected(false);
                    if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                        senceViews[i].setClickable(false);
                        senceViews[i].setAlpha(0.25f);
                    }
                }
            }
        }
    }

    /**
     * Always reports one page, the shared scene view, which is added to the container on
     * instantiation and removed on destruction.
     */
    private class ModePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(sencePageView);
            return sencePageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Package-private chained setter. initViews reads the flag when createView runs.
     */
    RecordModeDialog setDarkBackground(boolean darkBackground) {
        this.darkBackground = darkBackground;
        return this;
    }
}
