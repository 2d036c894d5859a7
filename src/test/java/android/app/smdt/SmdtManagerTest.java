package android.app.smdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import standin.smdt.SmdtDevice;

@RunWith(RobolectricTestRunner.class)
public class SmdtManagerTest {

    /** SmdtManager's calls reach the board's "smdt" service (the device stand-in). */
    @Test
    public void callsReachTheDeviceService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SmdtDevice device = new SmdtDevice(context.getCacheDir());
        ShadowServiceManager.addBinderService("smdt", ISmdtManager.class, device);

        SmdtManager smdt = SmdtManager.create(context);
        smdt.setBrightness(context.getContentResolver(), 200);
        assertEquals(200, device.getBrightness());
        smdt.smdtSetEthernetState(false);
        assertFalse(smdt.smdtGetEthernetState());
        smdt.addInstallWhiteList("com.a");
        smdt.addInstallWhiteList("");
        smdt.addInstallWhiteList("com.b");
        assertEquals(Arrays.asList("com.a", "com.b"), smdt.getInstallWhiteList());
        smdt.smdtReboot("update");
        assertTrue(device.commands.contains("reboot update"));
        assertTrue(smdt.smdtOpenSerialPort("ttyS1", 115200) != null);
        try {
            smdt.smdtOpenSerialPort("ttyS9", 9600);
            fail("a port the device has no descriptor for must throw");
        } catch (IOException expected) {
        }
    }

    /** Without the board service create() says so with null. */
    @Test
    public void createWithoutServiceIsNull() {
        assertNull(SmdtManager.create(RuntimeEnvironment.getApplication()));
    }
}
