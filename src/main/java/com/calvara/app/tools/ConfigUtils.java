package com.calvara.app.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Readers over config trees (nested Map&lt;String, Object&gt; as made by config.parser.JsonParser).
 * A path names one key per level, e.g. ("YingYong", "AdInfo") reads root.YingYong.AdInfo. A
 * missing key or a value of another type gives the default.
 */
public class ConfigUtils {

    private static Object get(Map<String, Object> root, String... path) {
        if (root == null || path == null || path.length == 0) {
            return null;
        }
        Object value = root;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> root, String... path) {
        Object value = get(root, path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getList(Map<String, Object> root, String... path) {
        Object value = get(root, path);
        return value instanceof List ? (List<Object>) value : null;
    }

    public static boolean getBoolean(Map<String, Object> root, boolean def, String... path) {
        Object value = get(root, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return def;
    }

    public static float getFloat(Map<String, Object> root, float def, String... path) {
        Object value = get(root, path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static int getInt(Map<String, Object> root, int def, String... path) {
        Object value = get(root, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static String getString(Map<String, Object> root, String def, String... path) {
        Object value = get(root, path);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return def;
    }

    /**
     * Merges other into base in place: nested maps are merged key by key, any other value of other
     * replaces the one in base. A null other leaves base unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void mergeInto(Map<String, Object> base, Map<String, Object> other) {
        if (base == null || other == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : other.entrySet()) {
            Object current = base.get(entry.getKey());
            Object value = entry.getValue();
            if (current instanceof Map && value instanceof Map) {
                mergeInto((Map<String, Object>) current, (Map<String, Object>) value);
            } else {
                base.put(entry.getKey(), value);
            }
        }
    }

    /**
     * Value of key in an ad-unit entry; null when missing. Throws ClassCastException for another
     * type.
     */
    public static String getString(HashMap map, String key) {
        return (String) map.get(key);
    }

    /**
     * Throws when the key is missing or not a number.
     */
    public static float getFloat(HashMap map, String key) {
        return ((Number) map.get(key)).floatValue();
    }

    /**
     * Throws when the key is missing or not a boolean.
     */
    public static boolean getBoolean(HashMap map, String key) {
        return (Boolean) map.get(key);
    }
}
