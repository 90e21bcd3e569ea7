/*
 * Runs the video player screen end to end under Robolectric, using touch, idle, name-entry, share
 * and intent helpers from the audio player and works tests. Each player is opened through open(),
 * which also hands back the VideoView shadow, so the test can set the duration and read the state,
 * path and error listener. Works come from a freshly emptied catalogue and clips made by ffmpeg.
 * Renames and deletes are checked against both the catalogue row and the file on disk.
 */
package com.torbelio.voice.mobile.ui;

import static com.torbelio.voice.mobile.ui.ActAudioPlayerTest.idle;
import static com.torbelio.voice.mobile.ui.ActAudioPlayerTest.touch;
import static com.torbelio.voice.mobile.ui.ActAudioPlayerTest.typeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.solo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActVideoPlayerTest {

    /**
     * Hands the shadow back through a one-element array because the method already returns the
     * activity; the test reuses one array, so video[0] follows the most recently opened player.
     */
    private static ActVideoPlayer open(FileBean work, ShadowVideoView[] video) {
        ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class, ActAudioPlayerTest.playerIntent(ActVideoPlayer.class, work)).setup().get();
        video[0] = shadowOf((VideoView) player.findViewById(R.id.videoView));
        video[0].setDuration((int) work.getDuration()); // what the media framework reads from the file
        return player;
    }

    /**
     * A video work plays (the screen kept on), a double tap pauses (and lets the screen go), a tap
     * shows or hides the controls, the seek bar moves the video; rename (+.mp4; empty and taken
     * names refused), share to an installed target, delete back to the list; a file the player
     * cannot read tells so and closes.
     */
    @Test
    public void playTapsSeekRenameShareDelete() throws Exception {
        RecordFileManager works = ActWorksTest.emptyCatalogue();
        FileBean clip = ActWorksTest.importMp4("clip", 1000);
        FileBean take = ActWorksTest.importMp4("take", 2000);
        ShadowVideoView[] video = new ShadowVideoView[1];
        ActVideoPlayer player = open(take, video);
        assertEquals(take.getFilePath(), video[0].getVideoPath());

        player.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowVideoView.START, video[0].getCurrentVideoState());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        View root = player.findViewById(R.id.ll_root);
        // Each tap uses one timestamp for its down and up events, and the second tap comes 80 ms
        // after the first in both event time and looper time.
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, down);
        touch(root, MotionEvent.ACTION_UP, down);
        idle(80);
        touch(root, MotionEvent.ACTION_DOWN, down + 80);
        touch(root, MotionEvent.ACTION_UP, down + 80);
        // Idling 400 ms lets any pending single-tap handling run out, so the checks see the
        // settled result of the double tap.
        idle(400);
        assertEquals(ShadowVideoView.PAUSE, video[0].getCurrentVideoState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        View seekPanel = player.findViewById(R.id.fl_seek);
        assertEquals(View.VISIBLE, seekPanel.getVisibility());
        touch(root, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        touch(root, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        // A lone tap followed by 600 ms of idling toggles the controls; they were visible after
        // the pause, so now they must be hidden.
        idle(600);
        assertNotEquals(View.VISIBLE, seekPanel.getVisibility());

        // a drag to three quarters of the bar moves the video there
        SeekBar bar = player.findViewById(R.id.sb_play);
        // The listener is called by hand around setProgress, as a drag would call it; with the
        // 2000 ms duration set in open(), progress 1500 puts the video at 1500 ms.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(1500);
        seek.onStopTrackingTouch(bar);
        assertEquals(1500, ((VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());

        player.findViewById(R.id.fl_edit).performClick();
        // The empty name leaves the rename dialog open, the name clip is refused with a toast
        // because a work already has it, and the third name is accepted.
        typeName("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeName("clip");
        assertEquals(player.getString(R.string.str_modify_existed), ActWorksTest.toastText());
        // The old path is kept to show that the rename moved the file, leaving nothing at the old
        // path.
        String old = take.getFilePath();
        typeName("night take");
        FileBean row = works.getFileBean(take.getId());
        assertEquals("night take.mp4", row.getName());
        assertTrue(new File(row.getFilePath()).exists());
        assertFalse(new File(old).exists());
        assertEquals(row.getFilePath(), video[0].getVideoPath());

        ActAudioPlayerTest.install("com.twitter.android", "video/*");
        player.findViewById(R.id.fl_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pll_twitter).performClick();
        Intent send = ActAudioPlayerTest.sent(player);
        assertEquals("com.twitter.android", send.getComponent().getPackageName());
        assertEquals("video/*", send.getType());

        player.findViewById(R.id.fl_back).performClick();
        // Leaving through back returns the renamed path under key_obj.
        assertEquals(row.getFilePath(), shadowOf(player).getResultIntent().getStringExtra("key_obj"));

        player = open(clip, video);
        player.findViewById(R.id.fl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // A delete returns the removed file's path under key_basic, and only the renamed take is
        // left in the catalogue.
        assertEquals(clip.getFilePath(), shadowOf(player).getResultIntent().getStringExtra("key_basic"));
        assertFalse(new File(clip.getFilePath()).exists());
        assertEquals(1, works.getAllFiles().size());

        // the media framework fails on a file that is gone
        new File(row.getFilePath()).delete();
        // Reopens the take from its catalogue row after its file was removed, then calls the error
        // listener directly, as the media framework would.
        player = open(works.getFileBean(take.getId()), video);
        video[0].getOnErrorListener().onError(null, 1, 0);
        assertEquals(player.getString(R.string.str_file_falute_tip), ActWorksTest.toastText());
        assertTrue(player.isFinishing());
    }
}
