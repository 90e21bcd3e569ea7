/*
 * Robolectric tests of the record screen covering audio and video takes saved into the catalogue,
 * the accompaniment chooser, sound controls and their dialogs, headset events from the record
 * service, leaving the screen and the first-work tip, and meter and wave drawing at edge values.
 * phone() fakes mounted storage, a microphone feed, a back and a front camera, and a media player
 * that reports a 60-second length for any source and adds each created player to players.
 * Recording engines run on their own threads, so waitMain and idle alternate main-looper idling
 * with real sleeps, and click idles after each click. tearDown resets the singletons and static
 * fields the tests change, so state does not leak between tests.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.RecordConstants;
import com.solvifen.RecordConstants.ActionNames;
import com.solvifen.audio.device.AudioCapture;
import com.solvifen.alaya.video.image.CameraConfig;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.alaya.views.AudioWave;
import com.torbelio.library.media2.AudioParamHelper;
import com.torbelio.voice.mobile.audio.FileUtils;
import com.torbelio.voice.mobile.audio.PrefUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.VerticalSeekBar;
import com.torbelio.voice.mobile.widget.dialog.DialogHelper;
import com.solvifen.service.SWRecordService;
import com.solvifen.solo.R;
import com.torbelio.voice.mobile.base.BaseRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * The application context, used for system services, broadcasts and the content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in phone(). The accompaniment test scans it for a player that
     * was started on the chosen song.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The phone: storage, a back and a front camera, a microphone hearing a tone, media the player can read. */
    @Before
    public void phone() {
        AudioTestFiles.mountStorage();
        AudioTestFiles.feedMicrophone(12000);
        // Camera ids 0 and 1, with facing equal to the id: 0 is the back-facing value and 1 the
        // front-facing value in Camera.CameraInfo.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Every data source reports a 60000 ms length, so the player can read even the zero-filled
        // files written by song().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        CameraHolder.getInstance().release();
        // These static fields and singletons are changed by the tests. They are reset here so the
        // next test starts with no headset name and with the microphone device selected.
        SWRecordService.deviceName = "";
        AudioCapture.getInstance().setDevice(RecordConstants.MIC_DEVICE_NAME);
        // Passing null makes TimeZone fall back to the JVM's own default, undoing the zone set by
        // the audio test.
        TimeZone.setDefault(null);
    }

    /**
     * Polls for up to 20 seconds. Each pass idles the main looper by 20 ms and then sleeps 20 ms
     * of real time, so both posted callbacks and background threads make progress. The assertTrue
     * fails the test on timeout.
     */
    private static void waitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    /** Lets ms pass on the main looper's clock and (at least) on the engines' threads. */
    private static void idle(long ms) {
        // Runs in 20 ms steps and rounds up, so idle(1500) makes 75 steps and idle(10) makes one.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    private ActivityController<RecordActivity> open() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // listeners are ready.
        return Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after each click runs whatever the click posted to the main looper before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records until the timer shows the given text, stops, and returns the player opened on the work. */
    private static Intent recordUntil(RecordActivity screen, String time) {
        TextView timeView = screen.findViewById(R.id.tv_record_titme);
        waitMain(() -> time.equals(timeView.getText().toString()));
        // The same record control stops a take that it started.
        click(screen, R.id.ll_control_record);
        return playerOpened(screen).intent;
    }

    /** Waits for the record screen to open the player on a saved take (a started chooser or picker stays listed). */
    static ShadowActivity.IntentForResult playerOpened(RecordActivity screen) {
        // The test peeks rather than pops while waiting, so other queued intents are not consumed.
        // Only once the top intent carries REQUEST_PLAYER is it taken off the queue below.
        waitMain(() -> shadowOf(screen).peekNextStartedActivityForResult() != null
                && shadowOf(screen).peekNextStartedActivityForResult().requestCode == BaseRecordActivity.REQUEST_PLAYER);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void recordsAudioIntoTheCatalogueAndOpensThePlayer() {
        // A phone where it is now 15:xx: the take is named by the hour on the 24-hour clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - LocalTime.now(ZoneOffset.UTC).getHour())));
        RecordActivity screen = open().get();
        TextView timeView = screen.findViewById(R.id.tv_record_titme);
        click(screen, R.id.ll_control_record);
        assertTrue(screen.isRecording());
        // the countdown: three seconds before the timer moves
        idle(1500);
        assertEquals("00:00", timeView.getText().toString());
        Intent player = recordUntil(screen, "00:02");
        assertFalse(screen.isRecording());

        assertEquals(ActAudioPlayer.class.getName(), player.getComponent().getClassName());
        FileBean work = player.getParcelableExtra("key_obj");
        File file = new File(work.getFilePath());
        // Audio takes go directly into the audio directory.
        assertEquals(new File(StoragePaths.AUDIO_DIR), file.getParentFile());
        // The size check shows that encoded audio was written, not just an empty file.
        assertTrue(file.getName().endsWith(".aac") && file.length() > 10000);
        // Characters 8 and 9 of the name are read as the hour. The check uses at least 15 rather
        // than exactly 15, because the clock may pass the hour while the test runs.
        assertTrue(file.getName(), Integer.parseInt(file.getName().substring(8, 10)) >= 15);
        // Index 0 of the catalogue is expected to be the take just saved.
        FileBean row = RecordFileManager.getInstance().getAllFiles().get(0);
        assertEquals(work.getFilePath(), row.getFilePath());
        assertFalse(row.isVideo());
    }

    /** A filter swipe while recording keeps the running take; turning the phone marks the next take's rotation. */
    @Test
    public void recordsVideoAfterCameraSwitchAndFilterSwipe() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen opens. The event sent at the end of the
        // test goes through it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RecordActivity screen = open().get();
        click(screen, R.id.ll_control_camera_on);
        CameraRecordGLSurfaceView camera = screen.findViewById(R.id.gl_surface_view);
        waitMain(() -> CameraHolder.getInstance().isOpened());
        click(screen, R.id.fl_record_top_swap);
        // Camera id 1 is the front-facing one set up in phone(), so after the swap the view is no
        // longer backward.
        waitMain(() -> ShadowCamera.getLastOpenedCameraId() == 1 && CameraHolder.getInstance().isOpened());
        assertFalse(camera.isCameraBackward());

        // a swipe to the left: the next filter, its name and index shown
        View root = screen.findViewById(R.id.ll_root);
        View.OnTouchListener swipe = shadowOf(root).getOnTouchListener();
        // A touch going down at x 300 and up at x 20 is a 280-pixel move to the left.
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 500, 0));
        idle(300);
        // The second of six filters, index 1, is shown as "2/6".
        assertEquals("2/6", ((TextView) screen.findViewById(R.id.tv_filter_index)).getText().toString());
        assertEquals(screen.getString(CameraConfig.filterNames[1]),
                ((TextView) screen.findViewById(R.id.tv_filter_name)).getText().toString());
        // a swipe to the right from the first filter stays on it
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 500, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 500, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 500, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 500, 0));
        idle(300);
        assertEquals(screen.getString(CameraConfig.filterNames[0]),
                ((TextView) screen.findViewById(R.id.tv_filter_index)).getText().toString());

        click(screen, R.id.ll_control_record);
        // The path of the take is set when recording starts and is read from the private field.
        String path = ReflectionHelpers.getField(screen, "recordFilePath");
        assertTrue(path, path.startsWith(StoragePaths.VIDEO_DIR) && path.endsWith(".mp4"));
        // Registers a 540 by 960 frame for the new file's path, so extracting a frame from it
        // yields an image. The thumbnail waited for below depends on this.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 1,
                Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
        waitMain(camera::isRecording);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            camera.draw(canvas); // the countdown's 3, 2, 1
        }
        Camera device = ReflectionHelpers.getField(CameraHolder.getInstance(), "camera");
        Camera.Size size = device.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame has one byte per pixel for luma plus half as much again for chroma.
        // For example, 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        TextView timeView = screen.findViewById(R.id.tv_record_titme);
        // A preview frame is fed on every poll, so the encoder keeps getting input until the timer
        // reads 00:02.
        waitMain(() -> {
            shadowOf(device).invokePreviewCallback(frame);
            return "00:02".equals(timeView.getText().toString());
        });
        Object recorder = ReflectionHelpers.getField(screen, "recorder");
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        swipe.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 500, 0));
        // The same recorder object before and after the swipe shows that changing the filter did
        // not restart the take.
        assertSame(recorder, ReflectionHelpers.getField(screen, "recorder"));
        click(screen, R.id.ll_control_record);
        Intent player = playerOpened(screen).intent;
        assertEquals(ActVideoPlayer.class.getName(), player.getComponent().getClassName());
        FileBean work = player.getParcelableExtra("key_obj");
        assertEquals(path, work.getFilePath());
        assertTrue(new File(path).length() > 0);
        FileBean row = RecordFileManager.getInstance().getAllFiles().get(0);
        assertEquals(path, row.getFilePath());
        assertTrue(row.isVideo());
        // The thumbnail is written in the background, so the test waits for a non-empty file.
        waitMain(() -> new File(FileUtils.getThumbPath(path)).length() > 0);

        // saved under a name from the player: the catalogue row follows the file
        ActVideoPlayer video = Robolectric.buildActivity(ActVideoPlayer.class, player).setup().get();
        video.findViewById(R.id.tv_save_file).performClick();
        ActAudioPlayerTest.typeName("video take");
        // The row is re-read by its id. Its path must now point to the renamed file "video
        // take.mp4" in the video directory, and that file must exist.
        row = RecordFileManager.getInstance().getFileBean(row.getId());
        assertEquals(new File(StoragePaths.VIDEO_DIR, "video take.mp4"), new File(row.getFilePath()));
        assertTrue(new File(row.getFilePath()).exists());

        // the phone turned on its side
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        assertEquals(90, (int) ReflectionHelpers.getField(screen, "rotation"));
    }

    @Test
    public void accompanimentChosenShownPlayedAndDropped() throws Exception {
        // Both songs are 2048 zero bytes in the audio directory. The media player provider still
        // reports a 60-second length for them.
        File song1 = song("first.mp3");
        File song2 = song("second.mp3");
        RecordActivity screen = open().get();
        TextView name = screen.findViewById(R.id.tv_music_info);
        View info = screen.findViewById(R.id.ll_music_info);

        // from the local list
        ActSelectMusic select = chooser(screen);
        ListView list = select.findViewById(R.id.wifi_listview);
        // The local list fills asynchronously; the test waits until it holds at least both songs.
        waitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        int row = 0;
        // The order of fileList is not assumed: the loop searches for the row of the second song.
        while (!ActSelectMusic.fileList.get(row).getFilePath().equals(song2.getPath())) {
            row++;
        }
        list.performItemClick(null, row, row);
        // Leaving by back after a row was clicked hands that choice to the screen.
        chosen(screen, select, R.id.pll_back);
        assertEquals("second.mp3", name.getText().toString());

        // The delete control clears the accompaniment and hides its info line.
        click(screen, R.id.iv_delete_music);
        assertEquals(View.GONE, info.getVisibility());

        // through the system picker
        select = chooser(screen);
        click(select, R.id.pll_right);
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(ActSelectMusic.REQUEST_PICK_LOCAL, picker.requestCode);
        // The picker returns the first song's file URI. The chooser finishes on its own, which is
        // why chosen() is given 0.
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song1)));
        chosen(screen, select, 0);
        assertEquals("first.mp3", name.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());

        // a recording plays it
        click(screen, R.id.ll_control_record);
        // The test waits for any created player whose source is the first song and whose state is
        // STARTED.
        waitMain(() -> {
            for (ShadowMediaPlayer p : players) {
                if (DataSource.toDataSource(song1.getPath()).equals(p.getDataSource())
                        && p.getState() == ShadowMediaPlayer.State.STARTED) {
                    return true;
                }
            }
            return false;
        });
        click(screen, R.id.ll_control_record);
        // Consumes the player intent, so the chooser intents that follow are at the head of the
        // queue.
        playerOpened(screen);

        // back without a choice keeps it; a cancelled picker, then back, drops it
        chosen(screen, chooser(screen), R.id.pll_back);
        assertEquals("first.mp3", name.getText().toString());
        select = chooser(screen);
        click(select, R.id.pll_right);
        // A cancelled picker leaves the chooser open. Leaving it by back afterwards clears the
        // name, hides the info line and empties basicPath.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(select.isFinishing());
        chosen(screen, select, R.id.pll_back);
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals("", ReflectionHelpers.getField(screen, "basicPath"));
    }

    private static File song(String name) throws Exception {
        File file = new File(StoragePaths.AUDIO_DIR, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Clicks the music control and checks that the screen asked for ActSelectMusic with
     * REQUEST_BASIC. It then builds the chooser from that same intent.
     */
    private ActSelectMusic chooser(RecordActivity screen) {
        click(screen, R.id.ll_control_music);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BaseRecordActivity.REQUEST_BASIC, asked.requestCode);
        assertEquals(ActSelectMusic.class.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActSelectMusic.class, asked.intent).setup().get();
    }

    /** Leaves the chooser (by a view, or by the picker's return when 0) and hands its result to the screen. */
    private static void chosen(RecordActivity screen, ActSelectMusic select, int leave) {
        if (leave != 0) {
            click(select, leave);
        }
        // The chooser must have finished before its result code and data are read.
        assertTrue(select.isFinishing());
        // The result code and data passed on are the ones the chooser set before finishing. Idling
        // afterwards lets the screen's result handling post its updates.
        shadowOf(screen).receiveResult(new Intent(screen, ActSelectMusic.class), shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundControlsSaveWhatTheyCompute() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        RecordActivity screen = open().get();
        // without a headset the scene and voice settings only tell the user to connect one
        click(screen, R.id.ll_control_record_scene);
        assertEquals(screen.getString(R.string.tip_connect_device), ActWorksTest.toastText());
        assertEquals(null, ShadowDialog.getLatestDialog());

        slide(screen.findViewById(R.id.audio_music_seekbar), 60);
        // These values are consistent with a stream maximum of 15. A slide to 60 gives 60 % of 15,
        // which is 9, and a later volume of 3 is 3 of 15, or 20 %, on the bar.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("60", ((TextView) screen.findViewById(R.id.audio_music_pro)).getText().toString());
        slide(screen.findViewById(R.id.audio_monitor_seekbar), 40);
        slide(screen.findViewById(R.id.audio_reverber_seekbar), 2);
        slide(screen.findViewById(R.id.audio_ans_seekbar), 3);
        assertEquals(40, PrefUtils.getInt("key_monitor", -1));
        assertEquals(2, PrefUtils.getInt("key_reverber", -1));
        assertEquals(3, PrefUtils.getInt("key_ans", -1));
        // A reverb value of 2 shows the middle label, and a noise value of 3 shows the high label.
        assertEquals(screen.getString(R.string.str_ans_middle),
                ((TextView) screen.findViewById(R.id.audio_reverber_level)).getText().toString());
        assertEquals(screen.getString(R.string.str_ans_high),
                ((TextView) screen.findViewById(R.id.audio_ans_level)).getText().toString());

        // the system volume moved elsewhere follows on the music bar
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The settings change notification is what makes the screen re-read the stream volume.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, ((SeekBar) screen.findViewById(R.id.audio_music_seekbar)).getProgress());

        // with a headset: the scene dialog and the voice settings dialog
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        // The service reports a connected headset. Idling delivers the change to the screen before
        // the scene control is clicked.
        service.onDeviceChanged("SOLO K1", true);
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.ll_control_record_scene);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode.isShowing());
        // The bottom bar is hidden while the scene dialog shows, and visible again 300 ms after it
        // is dismissed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fl_bottom).getVisibility());
        mode.findViewById(R.id.ll_sence_follow).performClick();
        // Choosing the follow scene sets both the static recordMode and the saved preference to 1.
        assertEquals(1, AudioParamHelper.recordMode);
        assertEquals(1, PrefUtils.getInt("key_record_mode", -1));
        assertTrue(mode.findViewById(R.id.ll_sence_follow).isSelected());
        mode.dismiss();
        idle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_bottom).getVisibility());

        click(screen, R.id.ll_control_voice);
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice != mode && voice.isShowing());
        voice.findViewById(R.id.ll_sence_second).performClick();
        assertEquals(1, PrefUtils.getInt("key_sound_effect", -1));
        assertEquals(2, BaseActivity.getEffectParam()); // the headset's voice type for the second scene
        assertTrue(voice.findViewById(R.id.ll_sence_second).isSelected());
        // Dismissing every dialog leaves none showing for the next test.
        DialogHelper.dismissAllDialogs();
    }

    /** Nothing on the screen opens the effect-detail and voice-modify dialogs: tried through DialogHelper. */
    @Test
    public void effectDetailAndVoiceModifyDialogsSave() {
        // Here the headset name is set directly, not through the service.
        SWRecordService.deviceName = "SOLO K1";
        RecordActivity screen = open().get();
        DialogHelper.showModeSelectDialog(screen, 1, screen);
        Dialog detail = ShadowDialog.getLatestDialog();
        slide(detail.findViewById(R.id.sb_ans), 3);
        slide(detail.findViewById(R.id.sb_monitor), 70);
        assertEquals(2, PrefUtils.getInt("key_ans", -1)); // the bar's steps start at "off" = 1
        assertEquals(70, PrefUtils.getInt("key_monitor", -1));

        DialogHelper.showSettingDialog(screen, false, screen);
        Dialog modify = ShadowDialog.getLatestDialog();
        modify.findViewById(R.id.ll_sence_fourth).performClick();
        assertEquals(3, PrefUtils.getInt("key_sound_effect", -1));
        assertEquals(3, BaseActivity.getEffectParam());
        assertTrue(modify.findViewById(R.id.ll_sence_fourth).isSelected());
        DialogHelper.dismissAllDialogs();
    }

    /** A drag on the bar to value, through the listener the app set on it. */
    private static void slide(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = bar instanceof VerticalSeekBar
                ? ReflectionHelpers.getField(bar, "seekBarChangeListener") : shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void headsetNameButtonBatteryAndStorage() {
        RecordActivity screen = open().get();
        TextView left = screen.findViewById(R.id.tv_record_top_left);
        // With no headset, the left label says so and clicking it opens the Bluetooth settings.
        assertEquals(screen.getString(R.string.str_record_no_connect), left.getText().toString());
        click(screen, R.id.tv_record_top_left);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        service.onDeviceChanged("SOLO K1", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.str_record_connected, "SOLO K1"), left.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_top_left).getVisibility());
        click(screen, R.id.tv_record_top_left);
        // Once a headset is connected, the same click starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A battery level of 10 brings up the low-battery toast.
        service.onBatteryLevel(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.str_tip_battary), ActWorksTest.toastText());
        // The broadcast is limited to the app's own package.
        app.sendBroadcast(new Intent(ActionNames.ACTION_USABLE_SPACE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.str_tip_usable_space), ActWorksTest.toastText());

        // the headset leaves (behind the licence gate its audio never comes): the phone's
        // microphone records what its button starts, and the next press stops it
        service.onDeviceChanged("SOLO K1", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The task list is faked to put the record screen on top before the headset button
        // presses.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        service.onRecordButtonPressed();
        waitMain(screen::isRecording);
        // One second of recording passes between the press that starts and the press that stops.
        idle(1000);
        service.onRecordButtonPressed();
        FileBean work = playerOpened(screen).intent.getParcelableExtra("key_obj");
        assertFalse(screen.isRecording());
        assertTrue(new File(work.getFilePath()).length() > 0);
    }

    @Test
    public void leavingAsksWhileRecordingLongRecordingAndFirstWorkTip() {
        ActivityController<RecordActivity> controller = open();
        RecordActivity screen = controller.get();
        click(screen, R.id.ll_control_record);
        TextView timeView = screen.findViewById(R.id.tv_record_titme);
        waitMain(() -> "00:10".equals(timeView.getText().toString()));
        String path = ReflectionHelpers.getField(screen, "recordFilePath");
        idle(700);
        // After ten seconds of recording and a further 700 ms, a thumbnail file exists for the
        // take's path.
        assertTrue("the wave's picture at the long-recording mark", new File(FileUtils.getThumbPath(path)).length() > 0);

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back while recording opens a dialog; its cancel button keeps the take running and the
        // screen open.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel_btn).performClick();
        assertTrue(screen.isRecording() && !screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        ShadowActivity.IntentForResult player = playerOpened(screen);
        // Confirming stops the take and opens the player without finishing the screen.
        assertFalse(screen.isFinishing());

        // back from the first work: the tip shows once
        View tip = screen.findViewById(R.id.tv_tip_work);
        // Returning from the first work shows the tip within 800 ms and saves first_work as true.
        // The tip is gone 2.8 s later, and a second return does not show it again.
        shadowOf(screen).receiveResult(player.intent, Activity.RESULT_CANCELED, null);
        idle(800);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(PrefUtils.getBoolean("first_work", false));
        idle(2800);
        assertEquals(View.GONE, tip.getVisibility());
        shadowOf(screen).receiveResult(player.intent, Activity.RESULT_CANCELED, null);
        idle(800);
        assertEquals(View.GONE, tip.getVisibility());

        // not recording, back leaves
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /** Camera mode's voice settings: the bar comes back with the parameter tab, a cancel lets go
     *  of the volume; the effect detail's noise bar at 0 sends "off". */
    @Test
    public void voiceSettingsTabsCancelAndAnsOff() {
        SWRecordService.deviceName = "SOLO K1";
        RecordActivity screen = open().get();
        // The observer count is taken before the dialog opens. Matching it after cancel shows that
        // the dialog's volume observer was removed.
        int observers = shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
        DialogHelper.showCameraDialog(screen, true, screen);
        Dialog voice = ShadowDialog.getLatestDialog();
        TabLayout tabs = voice.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // Selecting the second tab hides the setting bar, and returning to the first tab shows it
        // again.
        assertEquals(View.INVISIBLE, voice.findViewById(R.id.setting_seekbar).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.setting_seekbar).getVisibility());
        voice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(observers, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());

        DialogHelper.showModeSelectDialog(screen, 1, screen);
        slide(ShadowDialog.getLatestDialog().findViewById(R.id.sb_ans), 0);
        // A noise bar at 0 is saved as 0.
        assertEquals(0, PrefUtils.getInt("key_ans", -1));
        DialogHelper.dismissAllDialogs();
    }

    /** A volume meter measured with no height, and the wave drawn after the countdown starts but before the timer's first tick. */
    @Test
    public void volumeMeterAndWaveDrawAtTheirEdges() {
        RecordActivity screen = open().get();
        // A width of 12 with an unspecified height of 0 measures the meter at the edge case of no
        // height.
        screen.findViewById(R.id.record_volume_left).measure(View.MeasureSpec.makeMeasureSpec(12, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        AudioWave wave = screen.findViewById(R.id.aw_audio_wave);
        wave.prepare(2, 44100);
        // The wave is prepared with two channels at 44100 Hz. The test then waits until its index
        // reaches 3.
        waitMain(() -> wave.getIndex() == 3);
        wave.setIndex(4); // as before the first tick; the next comes 800 ms later
        // Drawing and releasing must complete without throwing; nothing else is asserted.
        wave.draw(new Canvas(Bitmap.createBitmap(1080, 480, Bitmap.Config.ARGB_8888)));
        wave.release();
    }
}
