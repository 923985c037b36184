/*
 * Base for config sources that hold a nested map of values and read it through typed getters,
 * which look a value up by a path of category keys via ConfigUtils. The subclass's loadValues
 * fills the map when the object is built. mergeFrom layers another source on top: an empty own map
 * just takes the other map, otherwise this source's values are loaded again and the other's are
 * merged into that fresh copy.
 */
package com.calvara.app.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calvara.app.tools.ConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class AbstractConfigSource {

    private Map<String, Object> values;

    public AbstractConfigSource(@NonNull Context context) {
        // loadValues runs from this constructor, before any subclass constructor body, so it must
        // not rely on subclass instance fields set there.
        values = loadValues(context);
    }

    @NonNull
    protected abstract Map<String, Object> loadValues(@NonNull Context context);

    protected Map<String, Object> getValues() {
        return values;
    }

    @NonNull
    protected List<Object> getList(String... categories) {
        List<Object> result = ConfigUtils.getList(values, categories);
        // A missing path gives a new empty list rather than null.
        return null == result ? new ArrayList<>() : result;
    }

    /**
     * 这里面的object是包括配置值，也包括新的配置列表
     */
    protected synchronized void mergeFrom(Context context, AbstractConfigSource otherSource) {
        if (context == null || otherSource == this) {
            return;
        }

        if (otherSource.values == null || otherSource.values.isEmpty()) {
            return;
        }

        if (values == null || values.isEmpty()) {
            // The same map object is now shared with otherSource.
            values = otherSource.values;
        } else {
            // Reloading starts from this source's own values rather than the current map, so keys
            // from an earlier merge that otherSource no longer has are dropped.
            values = mergeMaps(loadValues(context), otherSource.values);
        }
    }

    protected Map<String, Object> mergeMaps(Map<String, Object> base, Map<String, Object> other) {
        if (other == null
                || other.isEmpty()
                || other == base) {
            return base;
        }

        if (base == null) {
            return other;
        }

        ConfigUtils.mergeInto(base, other);
        // The result is always the base object itself, whatever mergeInto changed in it.
        return base;
    }

    protected boolean getBoolean(boolean def, String... categories) {
        return ConfigUtils.getBoolean(values, def, categories);
    }

    protected float getFloat(float def, String... categories) {
        return ConfigUtils.getFloat(values, def, categories);
    }

    protected int getInt(int def, String... categories) {
        return ConfigUtils.getInt(values, def, categories);
    }

    protected String getString(String def, String... categories) {
        return ConfigUtils.getString(values, def, categories);
    }
}
