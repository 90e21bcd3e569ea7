package com.solvifen.swiss.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvifen.swiss.api.exception.SdkException;
import com.solvifen.swiss.device.DefaultDeviceController;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.device.DeviceBase;
import com.solvifen.swiss.sdk.device.HeadsetLink;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ScenePreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void withTheLicenceRefusedTheGatedCallsDoNothingAndSendNothing() throws Exception {
        SDKHelper.setContext(RuntimeEnvironment.getApplication());
        try {
            SdkInitializer.initWithCredentials(RuntimeEnvironment.getApplication(), null, "secret");
            fail();
        } catch (SdkException e) {
            assertEquals(10001, e.getCode());
        }
        SdkInitializer.initWithCredentials(RuntimeEnvironment.getApplication(), "key", "secret");

        DeviceFacade facade = DeviceFacade.getInstance();
        DefaultDeviceController controller = (DefaultDeviceController) field(facade, "delegate");
        HeadsetLink link = HeadsetLink.attach((DeviceBase) field(controller, "device"));

        facade.startDevice();
        facade.addDataListener(ScenePreset.THIRD_MODE);
        facade.addConnectionListener(LedState.TWINKLE);
        facade.setMode(50);
        facade.connect();

        assertTrue(link.written.isEmpty());
        assertFalse(facade.isConnected());
        assertEquals(0, facade.getData().length);
        assertEquals("", facade.getStatus().getDeviceName());
        assertFalse(SDKHelper.authenticate());
    }
}
