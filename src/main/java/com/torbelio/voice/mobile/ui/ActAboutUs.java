/*
 * Shows an about screen with the app version and an underlined user-agreement link, building the
 * views in initView before initData wires the clicks. Tapping the version row downloads and
 * installs an update only when the application already holds update info, and the agreement link
 * opens a web page whose server constant depends on the device language.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.net.BaseCallback;
import com.torbelio.voice.mobile.base.net.NetUtil;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.common.AppConstants;
import com.torbelio.voice.mobile.widget.TitleBarHelper;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.solo.R;

public class ActAboutUs extends BaseActivity implements View.OnClickListener {
	
	private TextView versionText;
	private TextView agreementText;
	private DownloadInfo updateInfo;
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		TitleBarHelper titleBar = getTitleBar();
		titleBar.showDefaultBack();
		titleBar.setTitle(R.string.str_about_us);
		this.versionText = ApiUtil.findView(mActivity, R.id.tv_vision);
		this.agreementText = ApiUtil.findView(mActivity, R.id.user_agreement);
		// Paint.setFlags replaces the whole flag set with the underline flag rather than adding it
		// to the flags already on the paint.
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.view = ApiUtil.findView(mActivity, R.id.view);
		
		this.versionText.setText(getVersionText());
		
		// Posting defers the width read until after layout, since getWidth returns 0 before the
		// view is measured; the cast needs the target view's parent to be a LinearLayout.
		this.agreementText.post(() -> {
			int width = agreementText.getWidth();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = width;
			view.setLayoutParams(layoutParams);
		});
	}
	
	@Override
	public void initData() {
		// Update info is read once here, so if it is null at this moment the version row does
		// nothing for the life of this screen.
		updateInfo = KsongApplication.getAppUpdate();
		ApiUtil.findView(mActivity, R.id.ll_version).setOnClickListener(this);
		ApiUtil.findView(mActivity, R.id.user_agreement).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_version:
				if (updateInfo != null) downloadUpdate();
				break;
			case R.id.user_agreement:
				String language = mActivity.getResources().getConfiguration().locale.getLanguage();
				// Compares the locale's language code, so an English locale ("en") uses the backup
				// server constant and every other language uses the main one.
				if (language.endsWith("en")) {
					ApiUtil.openCommentWeb(mActivity, AppConstants.SERVER_URL_BACKUP, "");
				} else {
					ApiUtil.openCommentWeb(mActivity, AppConstants.SERVER_URL, "");
				}
				break;
		}
	}
	
	private void downloadUpdate() {
		// Saves the download under a fixed file name and installs only on success; errors go to
		// the base callback.
		NetUtil.downloadFile(mActivity, updateInfo.getUrl(), "umic.apk", new BaseCallback() {
			@Override
			public void onSuccess(Object tag, int statusCode) {
				super.onSuccess(tag, statusCode);
				ApiUtil.installApk();
			}
			
			@Override
			public void onError(Object tag, int statusCode, String rawResult) {
				super.onError(tag, statusCode, rawResult);
			}
		});
	}
	
	private String getVersionText() {
		// Prefixes the reported version, so "1.2.0" is shown as "V1.2.0".
		return "V" + ActivityChecks.getVersion(mActivity);
	}
}
