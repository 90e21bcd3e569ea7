/*
 * Shows a three-option radio picker launched through start with the option labels, a title and the
 * current level. The finish button writes the chosen index to AudioParamHelper as either the light
 * state or the resolution, depending on which string resource the title equals. onCreate runs
 * initData before initView because initView reads the title, options and level it loads.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.solvifen.solo.R;

public class ActChoice extends BaseActivity implements View.OnClickListener {
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_RES = "key_res";
	public static final String KEY_LEVEL = "key_level";
	private TextView titleText;
	private String title;
	
	private RadioButton firstButton;
	private RadioButton secondButton;
	private RadioButton thirdButton;
	private String[] options;
	/**
	 * -1 means no option chosen; it stays -1 if none was passed and the user picks nothing.
	 */
	private int level = -1;
	
	public static void start(Context context, String[] radio, String title, int level) {
		Intent intent = new Intent();
		intent.setClass(context, ActChoice.class);
		intent.putExtra(KEY_RES, radio);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_LEVEL, level);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_light_status);
		initData();
		initView();
	}
	
	@Override
	public void initView() {
		ApiUtil.findView(mActivity, R.id.back_btn).setOnClickListener(this);
		ApiUtil.findView(mActivity, R.id.finish).setOnClickListener(this);
		titleText = ApiUtil.findView(mActivity, com.facebook.R.id.title);
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		
		firstButton = ApiUtil.findView(mActivity, R.id.btn_first);
		secondButton = ApiUtil.findView(mActivity, R.id.btn_second);
		thirdButton = ApiUtil.findView(mActivity, R.id.btn_third);
		// With fewer than three labels, the buttons keep their layout text.
		if (options != null && options.length >= 3) {
			firstButton.setText(options[0]);
			secondButton.setText(options[1]);
			thirdButton.setText(options[2]);
		}
		RadioGroup radioGroup = ApiUtil.findView(mActivity, R.id.radio_group);
		// Maps the checked button to index 0, 1 or 2; it is attached before the preselection
		// below, so that check also runs it.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.btn_first:
						level = 0;
						break;
					case R.id.btn_second:
						level = 1;
						break;
					case R.id.btn_third:
						level = 2;
						break;
				}
			}
		});
		
		// Preselects the button for the passed level; any other value leaves all three unchecked.
		switch (level) {
			case 0:
				radioGroup.check(R.id.btn_first);
				break;
			case 1:
				radioGroup.check(R.id.btn_second);
				break;
			case 2:
				radioGroup.check(R.id.btn_third);
				break;
		}
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra(KEY_TITLE);
			options = intent.getStringArrayExtra(KEY_RES);
			level = intent.getIntExtra(KEY_LEVEL, -1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				onBackCode();
				break;
			case R.id.finish: {
				// If the title matches neither resource, nothing is written and the screen still
				// closes.
				if (title.equals(getString(R.string.str_light))) {
					AudioParamHelper.setLightState(level);
				} else if (title.equals(getString(R.string.str_resolution))) {
					AudioParamHelper.setResolution(level);
				}
				onBackCode();
				break;
			}
		}
	}
	
}
