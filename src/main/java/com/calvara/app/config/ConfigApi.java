/*
 * Static entry point for the config: each method passes its arguments straight to the
 * ConfigManager singleton. The getters read that manager's store, which ConfigManager.init
 * creates, so init has to run first.
 */
package com.calvara.app.config;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

public class ConfigApi {

    public static void addListener(ConfigListener listener) {
        ConfigManager.getInstance().addListener(listener);
    }

    @NonNull
    public static Map<String, ?> getAll() {
        return ConfigManager.getInstance().getAll();
    }

    @NonNull
    public static List<?> getList(String... categories) {
        return ConfigManager.getInstance().getList(categories);
    }

    public static int getUserToken() {
        // Gives a value from 0 to 999 that is picked once and then kept; CacheConfigSource uses it
        // to choose a range variant.
        return ConfigManager.getInstance().getUserToken();
    }

    public static boolean getBoolean(boolean defaultValue, String... categories) {
        return ConfigManager.getInstance().getBoolean(defaultValue, categories);
    }

    public static float getFloat(float defaultValue, String... categories) {
        return ConfigManager.getInstance().getFloat(defaultValue, categories);
    }

    public static int getInt(int defaultValue, String... categories) {
        return ConfigManager.getInstance().getInt(defaultValue, categories);
    }

    public static String getString(String defaultValue, String... categories) {
        return ConfigManager.getInstance().getString(defaultValue, categories);
    }
}
