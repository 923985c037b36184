package art.color.planet.paint.utils;

import com.calvara.app.base.util.KeyValueStore;

public class AutoColorPrefs {

    private static final String KEY_AUTO_CHANGE_COLOR = "auto_change_color";

    /**
     * Returns whether auto-color is enabled.
     * If not yet set, it will be initialized as false and stored.
     */
    public static boolean isAutoColorEnabled() {
        // The first read stores false, so the key exists from then on and later reads return the
        // stored value.
        if (!KeyValueStore.getInstance().contains(KEY_AUTO_CHANGE_COLOR)) {
            setAutoColorEnabled(false);
        }
        return KeyValueStore.getInstance().getBoolean(KEY_AUTO_CHANGE_COLOR, false);
    }

    /**
     * Updates and persists the auto-color enabled state.
     */
    public static void setAutoColorEnabled(boolean enabled) {
        KeyValueStore.getInstance().putBoolean(KEY_AUTO_CHANGE_COLOR, enabled);
    }
}
