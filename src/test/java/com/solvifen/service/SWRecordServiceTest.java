/*
 * Tests SWRecordService as Robolectric creates it. The tests cover its foreground notification,
 * how headset connection changes move the shared AudioCapture singleton between the headset and
 * the phone microphone, and the broadcast sent on each change. onDeviceChanged is called directly
 * with what the SDK would report. The static deviceName field and AudioCapture's isLocal show each
 * switch. Broadcasts are read from the application shadow after the main looper has run.
 */
package com.solvifen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioRecord;
import android.os.Looper;

import com.solvifen.RecordConstants.ActionNames;
import com.solvifen.RecordConstants.ExtraKeys;
import com.solvifen.audio.device.AudioCapture;
import com.torbelio.record.RecordApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SWRecordServiceTest {

    @Before
    public void setUp() {
        // as the app does before it starts the service; the licence gate still refuses
        RecordApp.init(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    @Test
    public void startsInTheForegroundAsAConnectedDeviceService() {
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();

        ShadowService shadow = shadowOf(service);
        assertNotNull(shadow.getLastForegroundNotification());
        // Notification id 1, still in the foreground, and typed as a connected-device service.
        assertEquals(1, shadow.getLastForegroundNotificationId());
        assertFalse(shadow.isForegroundStopped());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE,
                service.getForegroundServiceType());
    }

    @Test
    public void followsTheHeadsetTheSdkReportsAndSwitchesCapture() {
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        assertEquals("", SWRecordService.deviceName);
        // Before any device report there is no name and capture comes from the phone.
        assertTrue(AudioCapture.getInstance().isLocal());

        // what the SDK hands its MonitorListener after the headset's version answer
        service.onDeviceChanged("Test Headset", true);
        assertEquals("Test Headset", SWRecordService.deviceName);
        assertFalse("capture from the headset", AudioCapture.getInstance().isLocal());

        service.onDeviceChanged("Test Headset", false);
        assertEquals("", SWRecordService.deviceName);
        assertTrue("back to the phone microphone", AudioCapture.getInstance().isLocal());

        // Runs the main looper so that pending broadcasts are sent before the sent intents are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast, the one from the disconnect, is checked.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ActionNames.ACTION_MODIFY_DEVICE, last.getAction());
        // Addressed to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last.getPackage());
        assertEquals("", last.getStringExtra(ExtraKeys.DEVICE_NAME_KEY));
        // The default here is true, so a false result proves the extra was set to false.
        assertFalse(last.getBooleanExtra(ExtraKeys.CONNECT_STATE_KEY, true));

        // a headset that leaves while its capture runs keeps the source until the capture stops,
        // so a recording loop sees it gone and ends
        service.onDeviceChanged("Test Headset", true);
        AudioCapture.getInstance().start();
        service.onDeviceChanged("Test Headset", false);
        // While capture runs, the headset source is kept after the disconnect.
        assertFalse(AudioCapture.getInstance().isLocal());
        AudioCapture.getInstance().stop();
        // One second of main-looper time lets the deferred switch back to the microphone run once
        // capture has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AudioCapture.getInstance().isLocal());
    }

    /** Each switch of the capture, to the microphone again or to the headset, releases the microphone it leaves. */
    @Test
    public void aCaptureSwitchReleasesTheMicrophoneItLeaves() {
        SWRecordService service = Robolectric.buildService(SWRecordService.class).create().get();
        final List<AudioRecord> microphones = new ArrayList<>();
        // Records each AudioRecord the capture creates. The empty source relies on the interface's
        // default reads.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphones.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
            };
        });
        // The first read opens a microphone. Reporting no device switches to the microphone again,
        // which must release that one, and the next read opens a second.
        AudioCapture.getInstance().readBuffer();
        service.onDeviceChanged("", false);
        AudioCapture.getInstance().readBuffer();
        // Switching to the headset must release the second microphone, and the switch back creates
        // no third one.
        service.onDeviceChanged("Test Headset", true);
        service.onDeviceChanged("Test Headset", false);

        assertEquals(2, microphones.size());
        // STATE_UNINITIALIZED is what AudioRecord reports once released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphones.get(0).getState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphones.get(1).getState());
    }
}
