/*
 * An Android view that wraps a play/pause control, a percent seek bar and a remaining-time label
 * around an AacPlayer, and forwards user actions to an optional PlayListener. Nothing plays until
 * a player is attached with setAacDecoderPlayer. start then reapplies the saved percent position,
 * and PlayerCallback feeds progress back to move the bar and count down the label. The saved
 * percent is shared by stop, seekTo, the seek bar release and play end, so a restart resumes where
 * the bar was left. The first start also switches the device to the devocal scene preset.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.fileutil.AacPlayer;
import com.solvifen.alaya.fileutil.PlayCallback;
import com.solvifen.solo.R;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.settings.ScenePreset;

import java.util.Formatter;
import java.util.Locale;

/**
 * Both play buttons toggle the same playing flag, and mode decides whether they are shown.
 */
public class AacController extends FrameLayout implements View.OnClickListener {
  private static String TAG = "AacController";
  public static int MODE_NORMAL = 0;
  public static int MODE_COMPACT = 1;
  /**
   * Set while the user drags the bar, so that player progress does not move the thumb under their
   * finger.
   */
  boolean isTracking = false;

  private void togglePlayback() {
    if (!playing) {
      start();
    } else {
      stop();
    }
  }

  private StringBuilder formatBuilder;
  private Formatter formatter;

  private Context mContext;
  private View rootView;
  private ImageButton playButton;
  private ImageButton centerPlayButton;
  private SeekBar seekBar;
  private TextView durationView;

  private AacPlayer aacPlayer;
  private long duration;
  private boolean playing = false;
  /**
   * Last position as a seek bar value, read as a percent of the duration and reapplied on each
   * start.
   */
  private int savedProgress = 0;
  private int mode = MODE_NORMAL;
  private PlayCallback playerCallback;
  private PlayListener playListener;

  public AacController(Context context) {
    this(context, null);
  }

  public AacController(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    init();
  }

  private void init() {
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());

    rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_umic_controller, this);
    playButton=ApiUtil.findViewIn(rootView,R.id.ib_play);
    centerPlayButton=ApiUtil.findViewIn(rootView,R.id.ib_play_center);
    seekBar=ApiUtil.findViewIn(rootView,R.id.seekbar);
    durationView=ApiUtil.findViewIn(rootView,R.id.duration);

    playButton.setSelected(false);
    centerPlayButton.setSelected(false);

    playButton.setOnClickListener(this);
    centerPlayButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        int progress = AacController.this.seekBar.getProgress();
        seekTo(progress);
        // Restarting runs through start, which re-seeks the player from savedProgress, already
        // updated by seekTo above.
        if (playing) {
          start();
        }

        // Remaining time from the released percent: a duration of 120000 and progress 25 give
        // 90000, shown as 01:30.
        AacController.this.durationView.setText(formatTime(duration * (100 - progress) / 100));
      }
    });
  }

  private boolean isDevocalOpened = false;

  // Opens the device's devocal preset once, before the first playback
  private void ensureDevocalOpened() {
    if (!isDevocalOpened) {
      DeviceFacade.getInstance().setScenePreset(ScenePreset.DEVOCAL_OPEN);
      isDevocalOpened = true;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_play:
        togglePlayback();
        break;
      case R.id.ib_play_center:
        togglePlayback();
        break;
    }
  }

  /**
   * start play
   */
  public void start() {
    LogUtils.e(TAG,"start");
    ensureDevocalOpened();
    // Without a player nothing changes, not even the playing flag, though the devocal preset has
    // already been set.
    if (aacPlayer != null) { updatePlayingState(true);
      // The callback is created once per controller and handed to whichever player is set.
      if (playerCallback == null) {
        playerCallback = new PlayerCallback();
      }
      aacPlayer.setCallback(playerCallback);
      seekBar.setProgress(savedProgress);
      // AacPlayer seeks in thousandths of the duration; the bar counts in percent
      aacPlayer.seekTo(savedProgress * 10);
      if (aacPlayer != null) {
        aacPlayer.start();
      }

      if (playListener != null) playListener.start();
    }
  }

  /**
   * stop play
   */
  public void stop() {
    LogUtils.e(TAG,"stop");
    updatePlayingState(false);
    // Keeps the bar's position so the next start resumes from it.
    savedProgress = seekBar.getProgress();
    if (aacPlayer != null) {
      aacPlayer.stop();
    }
    if (playListener != null) playListener.stop();
  }

  /**
   * seek to progress controll play start position
   *
   * @param progress 0-100
   */
  public void seekTo(int progress) {
    LogUtils.e(TAG, "seekTo: progress = " + progress);
    savedProgress = progress;
    if (aacPlayer != null) {
      aacPlayer.seekTo(savedProgress * 10);
    }
    if (playListener != null) {
      // The listener gets an absolute time rather than a percent: progress 50 of 120000 gives
      // 60000.
      playListener.seekTo(duration * progress / 100);
    }
  }

  private void updatePlayingState(boolean isPlaying) {
    this.playing = isPlaying;
    // The flag changes at once, while the view changes are posted through ApiUtil's handler. The
    // center button shows only when stopped and in normal mode.
    ApiUtil.getHandler().post(() -> {
      ApiUtil.setVisible(centerPlayButton,!playing&&mode==MODE_NORMAL);
      centerPlayButton.setSelected(playing);
      playButton.setSelected(playing);
    });
  }

  /**
   * set player to controller
   *
   * @param aacPlayHelper aac decoder player
   */
  public void setAacDecoderPlayer(AacPlayer aacPlayHelper) {
    this.aacPlayer = aacPlayHelper;

    // The duration is read only here, so the label reflects the player as it was when attached.
    updateDuration();
  }

  private void updateDuration() {
    if (aacPlayer != null) {
      duration = aacPlayer.getDuration();
      if (durationView != null) durationView.setText(formatTime(duration));
    }
  }

  private String formatTime(long duration) {
    // Input is in thousandths of a second: 3725000 becomes 3725 seconds and prints 1:02:05, while
    // 90000 prints 01:30 without an hours field.
    duration /= 1000;
    long seconds = duration % 60;
    long minutes = (duration / 60) % 60;
    long hours = duration / 3600;

    // The Formatter appends to the shared builder, so it must be emptied before each call or
    // earlier times would prefix the result.
    formatBuilder.setLength(0);
    return hours > 0
        ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        : formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  private class PlayerCallback implements PlayCallback {

    @Override
    public void onProgress(long progress) {
      // Guards the division below against a zero duration. Progress 30000 of 120000 gives a rate
      // of 25.
      if (duration > 0) {
        int rate = (int) (progress * 100 / duration);
        if (!isTracking) { seekBar.setProgress(rate); }

        ApiUtil.getHandler()
            .post(() -> durationView.setText(formatTime(duration - progress)));
      }
    }

    @Override
    public void onPlayEnd() {
      // At the end the position returns to zero and the label shows the full duration again, ready
      // for a fresh start.
      updatePlayingState(false);
      seekBar.setProgress(0);
      savedProgress = 0;
      ApiUtil.getHandler().post(() -> durationView.setText(formatTime(duration)));
    }
  }

  private void updateModeViews() {
    // Compact mode hides both buttons. Normal mode shows both, though updatePlayingState hides the
    // center one again while playing.
    ApiUtil.setVisible(playButton, mode == MODE_NORMAL);
    ApiUtil.setVisible(centerPlayButton,mode==MODE_NORMAL);
  }

  public void setMode(int mode) {
    this.mode = mode;
    updateModeViews();
  }

  public void setPlayListener(PlayListener listener) {
    this.playListener = listener;
  }

  /**
   * Receives the controller's start, stop and seek events. seekTo gets a time scaled from the
   * duration rather than a percent.
   */
  public interface PlayListener {
    void start();

    void pause();

    void stop();

    void seekTo(long time);
  }
}
