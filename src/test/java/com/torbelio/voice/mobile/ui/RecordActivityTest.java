package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.alaya.video.lib.camera.CameraHolder;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The phone: storage, a back and a front camera, a microphone hearing a tone, media the player can read. */
    @Before
    public void phone() {
        AudioTestFiles.mountStorage();
        AudioTestFiles.feedMicrophone(12000);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        CameraHolder.getInstance().release();
    }

    private static void waitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitMain(() -> System.currentTimeMillis() >= end);
    }

    private ActivityController<RecordActivity> open() {
        return Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records until the timer shows the given text, stops, and returns the player opened on the work. */
    private static Intent recordUntil(RecordActivity screen, String time) {
        TextView timeView = screen.findViewById(R.id.tv_record_titme);
        waitMain(() -> time.equals(timeView.getText().toString()));
        click(screen, R.id.ll_control_record);
        waitMain(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void recordsAudioIntoTheCatalogueAndOpensThePlayer() {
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
        assertEquals(new File(StoragePaths.AUDIO_DIR), file.getParentFile());
        assertTrue(file.getName().endsWith(".aac") && file.length() > 10000);
        List<FileBean> rows = RecordFileManager.getInstance().getAllFiles();
        assertEquals(1, rows.size());
        assertEquals(work.getFilePath(), rows.get(0).getFilePath());
        assertFalse(rows.get(0).isVideo());
    }
}
