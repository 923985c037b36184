package art.color.planet.paint.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.calvara.app.base.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The user id (muid) and the device id sent to the backend are made once per install and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void idsStayTheSameInANewProcess() {
        String muid = DeviceInfo.getMuid();
        String deviceId = DeviceInfo.getDeviceId();
        assertFalse(TextUtils.isEmpty(muid));
        assertFalse(TextUtils.isEmpty(deviceId));

        // Robolectric keeps static fields from test to test; a new process starts without them.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "muid", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceId", null);

        assertEquals(muid, DeviceInfo.getMuid());
        assertEquals(deviceId, DeviceInfo.getDeviceId());
    }
}
