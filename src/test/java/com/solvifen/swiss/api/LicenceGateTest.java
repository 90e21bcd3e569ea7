/*
 * Checks that when the licence is refused, the gated DeviceFacade calls neither reach the headset
 * nor change its reported state, while the device link itself still comes up. The test pairs a
 * headset object that records what it receives. It initialises the SDK first without a key,
 * expecting error 10001, then with one, and reaches the facade's controller and device through
 * private fields. It then issues the gated calls and checks that the headset received nothing and
 * the facade reports no connection, data or device name.
 */
package com.solvifen.swiss.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvifen.swiss.api.exception.SdkException;
import com.solvifen.swiss.device.DefaultDeviceController;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.device.SwissDevice;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ScenePreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import headset.HeadsetStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    /**
     * Finds the field only among those declared on the object's runtime class itself; a field
     * inherited from a superclass is not found by getDeclaredField.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void withTheLicenceRefusedTheGatedCallsDoNothingAndSendNothing() throws Exception {
        HeadsetStandIn headset = HeadsetStandIn.pair("00:11:22:33:44:55");
        SDKHelper.setContext(RuntimeEnvironment.getApplication());
        try {
            SdkInitializer.initWithCredentials(RuntimeEnvironment.getApplication(), null, "secret");
            fail();
        } catch (SdkException e) {
            // A null key is rejected with code 10001.
            assertEquals(10001, e.getCode());
        }
        SdkInitializer.initWithCredentials(RuntimeEnvironment.getApplication(), "key", "secret");

        DeviceFacade facade = DeviceFacade.getInstance();
        DefaultDeviceController controller = (DefaultDeviceController) field(facade, "delegate");
        SwissDevice device = (SwissDevice) field(controller, "device");
        // The link itself is not gated: the headset connects, reports its version and gets the time sync.
        headset.switchOn();
        assertTrue(headset.runUntil(() -> !headset.received.isEmpty(), 5000));
        // Cleared so that only messages sent by the gated calls below would show up.
        headset.received.clear();

        facade.startDevice();
        facade.setScenePreset(ScenePreset.THIRD_MODE);
        facade.setLedState(LedState.TWINKLE);
        facade.setMonitorVolume(50);
        facade.connect();
        // Lets the headset run briefly, so anything those calls sent would have been received.
        headset.run(50);

        assertTrue(headset.received.isEmpty());
        // The device is ready, yet the facade stays unconnected, so these calls are blocked by the
        // gate and not by the link.
        assertTrue(device.isReady());
        assertFalse(facade.isConnected());
        assertEquals(0, facade.getData().length);
        assertEquals("", facade.getDeviceInfo().getDeviceName());
        assertFalse(SDKHelper.authenticate());
    }
}
