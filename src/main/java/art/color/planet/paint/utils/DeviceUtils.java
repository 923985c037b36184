package art.color.planet.paint.utils;

import android.os.Build;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

public class DeviceUtils {

    /**
     * The app is identified by its package name.
     */
    public static String getAppKey() {
        return AppContext.getContext().getPackageName();
    }

    /**
     * The model name the maker gives the device, for example "Pixel 7". May be null.
     */
    public static String getMarketingName() {
        return Build.MODEL;
    }

    /**
     * The same distribution channel that event headers carry.
     */
    public static String getChannelName() {
        return DeviceInfo.getChannel(AppContext.getContext());
    }

    /**
     * The name shown for this device in the progress-migration screens and sent with uploads.
     */
    public static String getDeviceName() {
        return getMarketingName();
    }
}
