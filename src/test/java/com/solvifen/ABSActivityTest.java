/*
 * Robolectric test of how a screen built on ABSActivity receives the events SWRecordService gets
 * from the SDK. Screen records the calls it gets in a list. The test makes it the top task and
 * feeds the service a battery level, the record button and a low battery level. It then checks the
 * broadcasts, the screen's calls, the recording state and the one jump made when the screen
 * resumes.
 */
package com.solvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvifen.RecordConstants.ActionNames;
import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.service.RecordState;
import com.solvifen.service.SWRecordService;
import com.torbelio.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ABSActivityTest {

    /** The smallest screen on the base, standing for the app's own activities. */
    public static class Screen extends ABSActivity {
        /**
         * The test polls this list in a sleep loop while the later jump arrives, so it is a
         * concurrent list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void initView() {
        }

        public void initData() {
        }

        public void jumpToRecordActivity() {
            calls.add("jump");
        }

        public boolean isRecordAudio(String clsName) {
            return false;
        }

        public void onDeviceModify(String deviceName) {
        }

        /**
         * The tip text is recorded so the test can compare it with the low-battery string.
         */
        public void onLowBattery(String tip) {
            calls.add(tip);
        }

        public void onLackStorage(String tip) {
        }
    }

    @Test
    public void recordButtonAndLowBatteryReachTheScreenAndTheRecordingOpensOnResume() throws Exception {
        AudioTestFiles.mountStorage();
        Context app = RuntimeEnvironment.getApplication();
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        // The shadow ActivityManager reports this screen as the top task.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));

        // what the SDK hands its listeners: the record button, then a battery level
        service.onBatteryLevel(50);
        service.onRecordButtonPressed();
        service.onBatteryLevel(15);
        // Runs the work posted to the main thread, so the broadcasts reach the screen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), sent.getPackage());
            actions.add(sent.getAction());
        }
        // Battery 50 sends nothing; only the button and battery 15 broadcast, in that order, each
        // limited to the app's package.
        assertEquals(java.util.Arrays.asList(ActionNames.ACTION_COMMAND, ActionNames.ACTION_BATTERY_MODIFY), actions);
        assertEquals(java.util.Arrays.asList("jump", app.getString(R.string.str_tip_battary)), screen.calls);

        // the button started the service's own recording; the next screen to resume opens the
        // record screen once
        assertEquals(RecordState.RecordStatus.START, RecordState.recordStatus);
        assertTrue(SWRecordService.pendingJump);
        // Pausing and resuming clears pendingJump, and the screen is expected to jump a second
        // time.
        controller.pause().resume();
        assertFalse(SWRecordService.pendingJump);
        // Waits up to 3000 ms, checking every 20 ms, for the third call.
        long deadline = System.currentTimeMillis() + 3000;
        while (screen.calls.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("jump", screen.calls.get(2));

        // Stops the recording the button began, so its task does not outlive the test.
        SWRecordService.recordTask.stopAndGetLength(true);
        controller.pause().stop().destroy();
    }
}
