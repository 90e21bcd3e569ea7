/*
 * Drives the splash screen under Robolectric, moving the main looper's clock forward instead of
 * waiting. It reads what the splash requested or started from the activity's shadow. One test
 * follows a denial through the settings page and a later grant; the other leaves early and checks
 * that nothing happens afterwards.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.solvifen.solo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActStartPageTest {

    /**
     * The splash asks after two seconds; denied, it explains and opens the app's settings page;
     * granted there and back, it opens the record screen and closes.
     */
    @Test
    public void deniedLeadsToSettingsThenGrantedToRecordScreen() {
        // setup() runs create, start and resume, so the splash is in the foreground when its
        // two-second delay begins.
        ActivityController<ActStartPage> controller = Robolectric.buildActivity(ActStartPage.class).setup();
        ActStartPage page = controller.get();
        // Advances the paused main looper by two seconds, which runs the delayed permission
        // request at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(ActStartPage.REQUEST_CODE_PERMISSIONS, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
        // Takes the launch made by the request itself off the queue, so the null check after the
        // denial sees only what the splash starts on its own.
        shadowOf(page).getNextStartedActivity(); // the system's permission screen

        // Holds one denial for each requested permission, in the same order as the request.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + page.getPackageName(), settings.getDataString());

        // Granting on the application's shadow models the user switching the permissions on; the
        // lifecycle calls below then bring the splash back to the foreground.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        controller.pause().stop().restart().start().resume();
        // Runs any work the splash posted on resume before the launched activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** Left (back or a rotation) before its two seconds are up, the splash neither asks nor opens anything. */
    @Test
    public void leftEarlyItDoesNothingLater() {
        ActivityController<ActStartPage> controller = Robolectric.buildActivity(ActStartPage.class).setup();
        // Leaves before the two seconds are up, so the delayed work must neither ask nor launch
        // once the activity is destroyed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
