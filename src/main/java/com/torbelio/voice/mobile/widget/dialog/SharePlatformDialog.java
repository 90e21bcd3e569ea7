/*
 * Shows a share sheet of platform buttons and reports which platform the user picked. Although the
 * class extends Dialog, its show, dismiss and isShowing methods all work on an inner Dialog built
 * in the constructor from the share layout. A click on a platform view is mapped to its PLATFORM_
 * constant and passed to the ShareClickListener, and then the inner dialog is dismissed. A click
 * on the close view only dismisses. releaseDialog drops the inner dialog, and after that
 * showDialog and showWithCancelable do nothing.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.audio.ScreenUtil;
import com.solvifen.solo.R;

public class SharePlatformDialog extends Dialog implements View.OnClickListener {

	private boolean cancelOnTouchOutside = true;
	/**
	 * The window that the methods here show and dismiss. It is null after releaseDialog.
	 */
	private Dialog dialog;
	private View contentView;
	private Activity activity;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * May be null. onClick checks it before each callback.
	 */
	private ShareClickListener clickListener;
	/** 微信平台 */
	public static final int PLATFORM_WECHAT = 0;
	/** QQ平台 */
	public static final int PLATFORM_QQ = 1;
	/** Tumblr 平台*/
	public static final int PLATFORM_TUMBLR = 2;
	/** Facebook 平台*/
	public static final int PLATFORM_FACEBOOK = 3;
	/** YouTube 平台*/
	public static final int PLATFORM_YOUTUBE = 4;
	/** Twitter 平台*/
	public static final int PLATFORM_TWITTER = 5;
	/** 更多 平台*/
	public static final int PLATFORM_MORE = 6;

	public SharePlatformDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		dialog = new Dialog(activity, R.style.CustomProgressDialog);

		if (contentView == null) {
			contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_share_dialog, null);
			bindClickListeners(contentView);
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.addContentView(contentView, params);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;

		// Portrait width is 69% of point.x, so a screen 1080 pixels wide gives a sheet of 745
		// pixels. In landscape the width is 61.8% of point.y instead.
		Point point = ScreenUtil.getScreenSize(activity);
		if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			wl.width = (int) (point.x * 0.69); // 设置宽度
		} else {
			wl.width = (int) (point.y * 0.618);
		}
		dialog.onWindowAttributesChanged(wl);
		dialog.setOnDismissListener(dismissListener);

	}

	/**
	 * With a null view nothing is bound. The close view and all seven platform views share this
	 * object as their click listener.
	 */
	private void bindClickListeners(View contentView){
		if (contentView != null) {
			// 点击屏幕关闭对话框
			ApiUtil.findViewIn(contentView, R.id.dialog_share_close).setOnClickListener(this);
			//微信
			ApiUtil.findViewIn(contentView, R.id.pll_wechat).setOnClickListener(this);
			//qq
			ApiUtil.findViewIn(contentView, R.id.pll_qq).setOnClickListener(this);
			//tumblr
			ApiUtil.findViewIn(contentView, R.id.pll_tumblr).setOnClickListener(this);
			//facebook
			ApiUtil.findViewIn(contentView, R.id.pll_facebook).setOnClickListener(this);
			//youtube
			ApiUtil.findViewIn(contentView, R.id.pll_youtube).setOnClickListener(this);
			//twitter
			ApiUtil.findViewIn(contentView, R.id.pll_twitter).setOnClickListener(this);
			//more
			ApiUtil.findViewIn(contentView, R.id.pll_more).setOnClickListener(this);
		}
	}

	/**
	 * The sheet closes after any click, even when no ShareClickListener is set. Ids not listed in
	 * the switch, such as the close view, skip the callback and only dismiss.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pll_facebook:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_FACEBOOK);
				}
				break;
			case R.id.pll_more:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_MORE);
				}
				break;
			case R.id.pll_qq:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_QQ);
				}
				break;
			case R.id.pll_tumblr:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_TUMBLR);
				}
				break;
			case R.id.pll_twitter:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_TWITTER);
				}
				break;
			case R.id.pll_wechat:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_WECHAT);
				}
				break;
			case R.id.pll_youtube:
				if(clickListener != null){
					clickListener.onPlatformClick(PLATFORM_YOUTUBE);
				}
				break;

		}
		dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Reflects the inner dialog only, so it returns false after releaseDialog.
	 */
	@Override
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	@Override
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * After this call, getDialog returns null and the show methods do nothing, so the instance
	 * cannot be shown again.
	 */
	public void releaseDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 设置点击空白处是否能够隐藏对话框
	 *
	 * @param cancelOnTouchOutside
	 */
	public void showWithCancelable(boolean cancelOnTouchOutside) {
		// The cancel-on-touch-outside flag set here stays on the inner dialog for later shows.
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			dialog.show();
		}
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public SharePlatformDialog setClickListener(ShareClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public SharePlatformDialog setDismissListener(DialogInterface.OnDismissListener dismissListener){
		this.dismissListener = dismissListener;
		// the constructor already ran, so hand the listener to the inner dialog here
		if (dialog != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		return this;
	}

	/**
	 * The dismiss listener still has to be set separately, through setDismissListener.
	 */
	public static SharePlatformDialog create(Activity activity, ShareClickListener clickListener){
		return new SharePlatformDialog(activity).setClickListener(clickListener);
	}

	public interface ShareClickListener{
		void onPlatformClick(int platform);
	}
}
