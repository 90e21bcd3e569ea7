/*
 * Builds a full-width sheet at the bottom of the screen with four effect controls for one
 * recording mode: music volume, reverb, monitor level and noise suppression. The first showDialog
 * call creates the dialog and binds the views, so the view fields stay null until then. While a
 * seek bar moves, its listener shows a live value in its label and dims the other three rows. In
 * onUserProgressCommitted it restores full alpha, sends the value to AudioParamHelper or the
 * system volume, and puts back the row title. Hardware volume keys and reverb changes reported
 * through BaseActivity push values back into the bars.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.SeekBarTrackingListener;
import com.torbelio.voice.mobile.widget.VerticalSeekBar;
import com.solvifen.alaya.core.ActivityChecks;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.solo.R;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.settings.Intensity;

/**
 * 效果器详情
 */

public class EffectDetailDialog {
	protected Activity activity;

	private TextView modeDesText;
	private TextView recordModeText;
	private SeekBar musicSeekBar;
	private SeekBar reverbSeekBar;
	private SeekBar monitorSeekBar;
	private VerticalSeekBar ansSeekBar;
	private TextView musicText;
	private TextView reverbText;
	private TextView monitorText;
	private TextView ansText;
	private Dialog dialog;
	/**
	 * Alpha given to the three rows that are not being adjusted while one bar moves. The active
	 * row keeps an alpha of 1.
	 */
	private float dimmedAlpha = 0.6f;
	/**
	 * Read once when the dialog is built. Nothing in this class assigns it again.
	 */
	private boolean cancelOnTouchOutside = true;
	/**
	 * These four rows are indexed 0 to 3 by highlightLayout: music, reverb, monitor, then noise
	 * suppression.
	 */
	private View firstLayout;
	private View secondLayout;
	private View thirdLayout;
	private View fourthLayout;
	private DismissListener dismissListener;
	/**
	 * Passed to AudioParamHelper.getSenceTitleRes to pick the mode title. It is fixed for the life
	 * of the dialog.
	 */
	private int modeIndex;

	public EffectDetailDialog(Activity activity, int modeIndex) {
		this.activity = activity;
		this.modeIndex = modeIndex;
	}


	/**
	 * Inflates and binds the content, then places the window at the bottom with full width. Only
	 * showDialog calls it, and only while dialog is null, so a second show reuses the same dialog
	 * and views.
	 */
	private EffectDetailDialog initDialog() {
		View view = createView(LayoutInflater.from(activity));
		dialog = new Dialog(activity, com.torbelio.record.R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		wl.dimAmount = 0.5f;
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A repeat count of 0 limits this to the first event of a press. Held-key repeats
				// do not call dismiss again.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dismiss();
				} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
						keyCode == KeyEvent.KEYCODE_VOLUME_UP)
						&& event.getRepeatCount() == 0) {
					// The volume level is read back from ActivityChecks and copied into the music
					// bar. Returning false leaves the key event unconsumed, so default handling
					// still runs.
					int voice = ActivityChecks.getCurrentVolume();
					updateMusicVolume(voice);
				}
				return false;
			}
		});
		// dismissListener is read when the dismissal happens. A listener set after the dialog is
		// built is therefore still called.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
		return this;
	}

	public EffectDetailDialog setDismissListener(DismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
		return this;
	}

	/**
	 * Builds the dialog on the first call only.
	 */
	protected void showDialog() {
		if (dialog == null) {
			initDialog();
		}
		dialog.show();
	}

	/**
	 * Does nothing if the dialog was never built.
	 */
	protected void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_sence_detail, null);
		bindViews(view);
		return view;
	}

	/**
	 * Calling setProgress with a new value runs MusicSeekListener.onProgressChanged, which
	 * relabels the row and dims the others.
	 */
	protected void updateMusicVolume(int voice) {
		musicSeekBar.setProgress(voice);
	}

	private void bindViews(View view) {
		recordModeText = ApiUtil.findViewIn(view, R.id.tv_record_mode);
		modeDesText = ApiUtil.findViewIn(view, R.id.tv_mode_des);

		// The switch is kept only as a local. Its listener writes the mix flag straight to
		// AudioParamHelper.
		SwitchButton mixSwitch = ApiUtil.findViewIn(view, R.id.swb_mix);

		musicSeekBar = ApiUtil.findViewIn(view, R.id.sb_music);
		reverbSeekBar = ApiUtil.findViewIn(view, R.id.sb_reverbere);
		monitorSeekBar = ApiUtil.findViewIn(view, R.id.sb_monitor);
		ansSeekBar = ApiUtil.findViewIn(view, R.id.sb_ans);

		musicText = ApiUtil.findViewIn(view, R.id.tv_first);
		reverbText = ApiUtil.findViewIn(view, R.id.tv_second);
		monitorText = ApiUtil.findViewIn(view, R.id.tv_third);
		ansText = ApiUtil.findViewIn(view, R.id.tv_fourth);

		firstLayout = ApiUtil.findViewIn(view, R.id.ll_first);
		secondLayout = ApiUtil.findViewIn(view, R.id.ll_second);
		thirdLayout = ApiUtil.findViewIn(view, R.id.ll_third);
		fourthLayout = ApiUtil.findViewIn(view, R.id.ll_fourth);

		recordModeText.setText(AudioParamHelper.getSenceTitleRes(modeIndex));
		musicSeekBar.setOnSeekBarChangeListener(new MusicSeekListener());
		reverbSeekBar.setOnSeekBarChangeListener(new ReverbSeekListener());
		monitorSeekBar.setOnSeekBarChangeListener(new MonitorSeekListener());
		ansSeekBar.setOnSeekBarChangeListener(new AnsSeekListener());

		mixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioParamHelper.setMixEnabled(isChecked);
			}
		});

		// Registers through a static setter on BaseActivity.
		// AudioParamHelper.reverberationToProgress maps each reported reverb value to a bar
		// position.
		BaseActivity.setOnReverberListener(new ReverberListener() {
			@Override
			public void onReverberChanged(int i) {
				reverbSeekBar.setProgress(AudioParamHelper.reverberationToProgress(i));
			}
		});
	}

	/**
	 * An index from 0 to 3 keeps that row opaque and dims the rest to dimmedAlpha. Any other value
	 * dims all four rows.
	 */
	private void highlightLayout(int touchIndex){
		firstLayout.setAlpha(touchIndex == 0 ? 1 : dimmedAlpha);
		secondLayout.setAlpha(touchIndex == 1 ? 1 : dimmedAlpha);
		thirdLayout.setAlpha(touchIndex == 2 ? 1 : dimmedAlpha);
		fourthLayout.setAlpha(touchIndex == 3 ? 1 : dimmedAlpha);
	}

	private void resetLayoutAlphas(){
		firstLayout.setAlpha(1);
		secondLayout.setAlpha(1);
		thirdLayout.setAlpha(1);
		fourthLayout.setAlpha(1);
	}
	/**
	 * Progress maps to four labels: 0 and 1 both show the closed label, 2 shows low, 3 middle, and
	 * 4 or more high. For example, progress 3 is decremented to 2, which selects the middle label.
	 */
	private class AnsSeekListener extends SeekBarTrackingListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			LogUtils.e("progress = " + progress);
			if(progress < 1) {
				progress = 1;
			}
			progress--;
			if (progress == 0) {
				ansText.setText(R.string.str_ans_close);
			} else if (progress == 1) {
				ansText.setText(R.string.str_ans_low);
			} else if (progress == 2) {
				ansText.setText(R.string.str_ans_middle);
			} else {
				ansText.setText(R.string.str_ans_high);
			}
			highlightLayout(3);
		}

		@Override
		public void onUserProgressCommitted(int progress, boolean fromUser) {
			resetLayoutAlphas();
			LogUtils.e("onStopTouch progress = " + progress);
			// The level is one less than progress, so progress 1 sends level 0; progress 0 is
			// level 0 too, as the label shows.
			AudioParamHelper.setAnsLevel(Intensity.fromValue(Math.max(progress - 1, 0)));
			// The row title replaces the live level label once the level has been sent.
			ansText.setText(R.string.str_ans);
		}
	}

	/**
	 * Shows the raw progress number while dragging, then passes the same number unchanged to
	 * setMonitorLevel on commit.
	 */
	private class MonitorSeekListener extends SeekBarTrackingListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			monitorText.setText(progress + "");
			highlightLayout(2);
		}

		@Override
		public void onUserProgressCommitted(int progress, boolean fromUser) {
			resetLayoutAlphas();
			AudioParamHelper.setMonitorLevel(progress);
			monitorText.setText(R.string.str_monitor);
		}
	}

	private class MusicSeekListener extends SeekBarTrackingListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			musicText.setText(progress + "");
			highlightLayout(0);
		}

		@Override
		public void onUserProgressCommitted(int progress, boolean fromUser) {
			resetLayoutAlphas();
			musicText.setText(R.string.str_music);
			// The system volume is written only when fromUser is true. The label is reset to the
			// title in both cases.
			if(fromUser) {
				ActivityChecks.setCurrentVolume(progress);
			}
		}
	}

	/**
	 * Uses the same label mapping as noise suppression, with 0 and 1 giving the closed label, then
	 * writes the clamped position back to the bar.
	 */
	private class ReverbSeekListener extends SeekBarTrackingListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(progress < 1) {
				progress = 1;
			}
			progress--;
			if (progress == 0) {
				reverbText.setText(R.string.str_ans_close);
			} else if (progress == 1) {
				reverbText.setText(R.string.str_ans_low);
			} else if (progress == 2) {
				reverbText.setText(R.string.str_ans_middle);
			} else {
				reverbText.setText(R.string.str_ans_high);
			}
			// Progress 0 becomes 1 here. Any other value is set to itself and does not change the
			// bar, so the bar does not rest at 0.
			reverbSeekBar.setProgress(progress + 1);
			highlightLayout(1);
		}

		@Override
		public void onUserProgressCommitted(int progress, boolean fromUser) {
			resetLayoutAlphas();
			// The progress is passed with no offset.
			AudioParamHelper.setReverberationLevel(progress);
			reverbText.setText(R.string.str_reverberation);
		}
	}

}
