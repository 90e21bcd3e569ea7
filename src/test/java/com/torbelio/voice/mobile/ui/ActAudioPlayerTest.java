/*
 * Exercises ActAudioPlayer under Robolectric: playing, pausing by long press, showing and hiding
 * controls, seeking, rename and save-as, sharing, and the file-name helpers. Audio written to any
 * ShadowAudioTrack is summed in played through a listener, which tearDown removes. A count that
 * stops moving over real time therefore proves a pause. Works come from ActWorksTest's catalogue
 * helpers. The static helpers build the list's player intent, advance the main looper's clock,
 * dispatch touches, fill the name dialog and register share targets with the package manager.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.solo.R;
import com.torbelio.voice.mobile.audio.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class ActAudioPlayerTest {
    /**
     * Total bytes written to audio tracks; read before and after a wait to tell playing from
     * paused.
     */
    private final AtomicLong played = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> played.addAndGet(data.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(track);
    }

    /**
     * intent_from_record false marks a work opened from the list; recordedTakeSavedAs instead uses
     * the intent RecordActivity itself started.
     */
    static Intent playerIntent(Class<?> player, FileBean work) {
        // as MineAdapter opens a row
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("key_obj", work).putExtra("intent_from_record", false);
    }

    /**
     * idleFor moves the looper clock forward by ms and runs all work that falls due, so delayed
     * hides and long-press timeouts fire without real waiting; idle(0) runs only what is due now.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The down time is passed in so that DOWN and UP of one gesture share it, while the event time
     * is now and the point is fixed at (100, 100). The event is recycled after dispatch because
     * obtain takes it from a pool.
     */
    static void touch(View v, int action, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, 100, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Types a name into the open edit dialog and confirms it. */
    static void typeName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_message)).setText(name);
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers pkg as installed with one activity, pkg.Share, whose filter accepts ACTION_SEND of
     * the given MIME type, so the share code finds the target installed and able to resolve. A
     * malformed type becomes an unchecked exception.
     */
    static void install(String pkg, String type) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    /** The started share's ACTION_SEND, from inside the chooser. */
    static Intent sent(Activity activity) {
        // Shares are wrapped in a chooser; this checks the wrapper's action, unwraps EXTRA_INTENT
        // and checks that it is ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * A work from the list plays, a long press pauses, both bars follow a seek, a tap shows and
     * hides the controls; a rename (an empty name refused, a taken one told) moves the file and
     * the catalogue row; devocal is on while the page is open; the wave becomes the thumbnail.
     */
    @Test
    public void playPauseSeekTapRenameFromWorks() throws Exception {
        RecordFileManager works = ActWorksTest.emptyCatalogue();
        ShadowAudioTrack.addAudioDataListener(track);
        // Fixes the value the shadow reports for AudioTrack.getMinBufferSize.
        ShadowAudioTrack.setMinBufferSize(14144);
        FileBean other = ActWorksTest.importAac(20);
        FileBean song = ActWorksTest.importAac(200);
        ActivityController<ActAudioPlayer> controller = Robolectric.buildActivity(ActAudioPlayer.class, playerIntent(ActAudioPlayer.class, song)).setup();
        ActAudioPlayer player = controller.get();
        // Set while the player page is open; the pause at the end checks it is cleared again.
        assertTrue(player.devocalSuspended);
        TextView name = player.findViewById(R.id.tv_file_name);
        assertEquals(FileUtils.getFileName(song.getFilePath()), name.getText().toString());
        SeekBar bar = player.findViewById(R.id.sb_play);
        SeekBar bottom = player.findViewById(R.id.sb_bottom_play);
        View seekPanel = player.findViewById(R.id.fl_seek);

        player.findViewById(R.id.iv_play).performClick();
        // Playback runs on other threads, so this loop sleeps in real time and drains the looper
        // until the time label leaves 00:00, for at most ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        TextView progress = player.findViewById(R.id.tv_progress);
        while ("00:00".contentEquals(progress.getText()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(bar.getProgress() > 0);
        // The bottom bar must match the main bar to within 30.
        assertEquals(bar.getProgress(), bottom.getProgress(), 30);
        assertEquals("00:01", progress.getText().toString());
        // playing, the controls hide after two seconds and the thin bottom bar shows
        idle(2100);
        // Either GONE or INVISIBLE counts as hidden.
        assertEquals(View.GONE == seekPanel.getVisibility() || View.INVISIBLE == seekPanel.getVisibility(), true);

        // a long press on the page pauses
        View root = player.findViewById(R.id.ll_root);
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, down);
        // The looper clock passes the system long-press timeout plus 100 ms before UP is sent, so
        // the gesture counts as a long press.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(root, MotionEvent.ACTION_UP, down);
        idle(500);
        // Once paused, no more audio is written: the byte count must not move over 300 ms of real
        // time.
        long heard = played.get();
        Thread.sleep(300);
        assertEquals(heard, played.get());
        assertEquals(View.VISIBLE, seekPanel.getVisibility());

        // a tap hides the controls, another shows them
        down = SystemClock.uptimeMillis();
        // DOWN then UP with one down time and no looper run between them is a tap, not a long
        // press.
        touch(root, MotionEvent.ACTION_DOWN, down);
        touch(root, MotionEvent.ACTION_UP, down);
        idle(500);
        assertNotEquals(View.VISIBLE, seekPanel.getVisibility());
        touch(root, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        touch(root, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        idle(500);
        assertEquals(View.VISIBLE, seekPanel.getVisibility());

        // the seek bar sets the place (per mille) the next start plays from; the bottom bar follows
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand because a programmatic setProgress does not fire the
        // start and stop tracking callbacks.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(750);
        seek.onStopTrackingTouch(bar);
        // Play starts from 750, so the bottom bar reads 750 straight after the click; the next
        // click toggles playback back off.
        player.findViewById(R.id.iv_play).performClick();
        assertEquals(750, bottom.getProgress());
        player.findViewById(R.id.iv_play).performClick();

        // rename: an empty name keeps the dialog open, a taken one is told, a new one moves file and row
        player.findViewById(R.id.fl_edit).performClick();
        typeName("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The other work's name is already taken, so a toast is shown and nothing is renamed.
        typeName(FileUtils.getFileName(other.getFilePath()));
        assertEquals(player.getString(R.string.str_modify_existed), ActWorksTest.toastText());
        String old = song.getFilePath();
        // The duration is registered for the path the file will have after the rename, so a length
        // lookup on the moved file succeeds.
        AudioTestFiles.registerDuration(new File(old).getParent() + "/evening song.aac", 4643);
        typeName("evening song");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The row is fetched by id, so it is the same catalogue row, now holding the new name and
        // path.
        FileBean row = works.getFileBean(song.getId());
        assertEquals("evening song.aac", row.getName());
        assertTrue(new File(row.getFilePath()).exists());
        assertFalse(new File(old).exists());
        assertEquals("evening song", name.getText().toString());

        player.findViewById(R.id.fl_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(row.getFilePath(), shadowOf(player).getResultIntent().getStringExtra("key_obj"));
        idle(0);
        // Pausing the activity clears the devocal suspension; idle(0) first runs pending
        // main-thread work.
        controller.pause();
        assertFalse(player.devocalSuspended);
        // the wave drawn while playing is saved as the work's picture
        assertTrue(BitmapFactory.decodeFile(FileUtils.getThumbPath(row.getFilePath())) != null);
    }

    /**
     * Share: the video targets get the work turned into an .mp4 first (picture and its sound), an
     * installed audio target gets the .aac, a missing one its market page, Facebook its share dialog.
     */
    @Test
    public void shareConvertsForVideoTargets() throws Exception {
        // One target accepts video and one accepts audio. Two more start out missing, so their
        // rows open market pages until the Facebook package is installed further down.
        ActWorksTest.emptyCatalogue();
        FileBean song = ActWorksTest.importAac(100);
        install("com.tumblr", "video/*");
        install("com.tencent.mm", "audio/*");
        ActAudioPlayer player = Robolectric.buildActivity(ActAudioPlayer.class, playerIntent(ActAudioPlayer.class, song)).setup().get();
        // The first share click shows the loading layout while the .mp4 is built; the loop waits
        // up to 60 seconds for it to hide.
        player.findViewById(R.id.fl_send).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_layout).getVisibility());
        long deadline = System.currentTimeMillis() + 60000;
        while (player.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle(0);
        }
        String mp4 = FileUtils.getVideoPath(song.getFilePath());
        // ffprobe prints each stream's codec type, one per line; the tool must exit 0 and name
        // both a video and an audio stream.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", mp4).start();
        String streams = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));

        ShadowDialog.getLatestDialog().findViewById(R.id.pll_tumblr).performClick();
        Intent send = sent(player);
        assertEquals("com.tumblr", send.getComponent().getPackageName());
        assertEquals("video/*", send.getType());
        player.findViewById(R.id.fl_send).performClick(); // the .mp4 is there: the targets at once
        ShadowDialog.getLatestDialog().findViewById(R.id.pll_wechat).performClick();
        send = sent(player);
        assertEquals("audio/*", send.getType());
        // The audio target gets the .aac itself as a file URI, not the .mp4.
        assertEquals(Uri.fromFile(new File(song.getFilePath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
        player.findViewById(R.id.fl_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pll_qq).performClick();
        assertEquals("market://details?id=com.tencent.mobileqq", shadowOf(player).getNextStartedActivity().getDataString());
        player.findViewById(R.id.fl_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pll_facebook).performClick();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(player).getNextStartedActivity().getDataString());
        // After its package is installed, the same row sends ACTION_SEND straight to it instead of
        // the market page.
        install("com.facebook.katana", "video/*");
        player.findViewById(R.id.fl_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pll_facebook).performClick();
        Intent facebook = shadowOf(player).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
    }

    /** A take just recorded opens with save-as instead of rename; the saved name moves file and catalogue row. */
    @Test
    public void recordedTakeSavedAs() throws Exception {
        RecordFileManager works = ActWorksTest.emptyCatalogue();
        // Recording needs these permissions and the fed microphone input; every take is given a
        // length of 1000 ms by the media shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioTestFiles.feedMicrophone(8000);
        // the media framework reads the take's length
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertTrue(record.toggleRecord(false));
        // About 1.8 s of both real time and looper clock pass in 60 steps of 30 ms, giving the
        // take some audio before the second toggle stops it.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(30);
            idle(30);
        }
        record.toggleRecord(false);
        // playerOpened returns the intent RecordActivity started for a result, which must target
        // the player.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = RecordActivityTest.playerOpened(record);
        assertEquals(ActAudioPlayer.class.getName(), open.intent.getComponent().getClassName());
        FileBean take = open.intent.getParcelableExtra("key_obj");
        ActAudioPlayer player = Robolectric.buildActivity(ActAudioPlayer.class, open.intent).setup().get();
        // Opened from a recording, the player shows the save button and hides the edit group.
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_save_file).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ll_edit).getVisibility());
        String old = take.getFilePath();
        player.findViewById(R.id.tv_save_file).performClick();
        typeName("first take");
        // Saving under a name also closes the player.
        assertTrue(player.isFinishing());
        FileBean row = works.getFileBean(take.getId());
        assertEquals("first take.aac", row.getName());
        assertTrue(new File(row.getFilePath()).exists());
        assertFalse(new File(old).exists());
    }

    /** Names of takes outside the usual form: a dotted folder, another extension. */
    @Test
    public void namesAndRenamesOfOtherTakes() throws Exception {
        // With the only dot in a folder name and none in the last part, the name comes out empty.
        assertEquals("", FileUtils.getFileName("/sdcard/my.songs/take"));
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.wav");
        assertTrue(take.createNewFile());
        // renameRecording keeps the original extension, .wav here, and returns the new path in the
        // same folder.
        String renamed = FileUtils.renameRecording(take.getPath(), "song");
        assertEquals(new File(take.getParent(), "song.wav").getPath(), renamed);
        assertTrue(new File(renamed).exists());
    }
}
