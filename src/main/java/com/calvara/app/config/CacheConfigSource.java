/*
 * Config source read from the downloaded cache file or, while none exists, from an asset named in
 * the current config. The parsed root holds base values under "ShuJu" and range-keyed variants
 * under "HuaFen". The variant whose range contains the user token and starts lowest is merged over
 * the base. A missing file, a failed parse or a missing base gives an empty map.
 */
package com.calvara.app.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calvara.app.tools.ConfigUtils;
import com.calvara.app.config.parser.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class CacheConfigSource extends AbstractConfigSource {

    /**
     * Optional spaces, up to 999 digits, a dash, then up to 999 digits; either number may be empty
     * here.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("\\s*\\d{0,999}\\s*-\\s*\\d{0,999}\\s*");
    /**
     * Static, so it is resolved once when the class first loads; ConfigManager.init sets the files
     * directory before it builds a CacheConfigSource.
     */
    private static File cacheFile = ConfigManager.getInstance().getCacheFile();

    CacheConfigSource(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected Map<String, Object> loadValues(@NonNull Context context) {
        Map<String, Object> root = loadCache(context);
        if (root != null) {
            Map<String, Object> config = ConfigUtils.getMap(root, "ShuJu");
            if (config != null) {
                Map<String, Object> serial = selectRange(root);
                // serial is null when HuaFen is absent or when no range holds the token.
                ConfigUtils.mergeInto(config, serial);
                return config;
            }
        }

        return new HashMap<>();
    }

    private InputStream openStream(@NonNull Context context) throws IOException {
        if (cacheFile.exists()) {
            return new FileInputStream(cacheFile);
        } else {
            // During init the manager's store is already the asset source, so this name comes from
            // the bundled config.
            String assetName = ConfigApi.getString("", "YuanDuan@SZ", "YuanDuan@File");
            return context.getAssets().open(assetName);
        }
    }

    // 在HuaFen中找出包含用户token且起始值最小的区间，返回其ShuJu
    private Map<String, Object> selectRange(Map<String, Object> root) {
        Map<String, Object> rangeMap = ConfigUtils.getMap(root, "HuaFen");
        if (rangeMap == null) {
            return null;
        }

        int userToken = ConfigApi.getUserToken();
        int minStart = Integer.MAX_VALUE;
        Map<String, Object> result = null;
        for (String range : rangeMap.keySet()) {
            // Spaces are removed first, so " 0 - 99 " becomes "0-99".
            String trimmed = range.replace(" ", "");
            if (!RANGE_PATTERN.matcher(trimmed).matches()) {
                continue;
            }

            // An empty side is skipped: "-5" splits into "" and "5", and parsing "" throws; "5-"
            // splits into one part only.
            String[] parts = trimmed.split("-");
            if (2 != parts.length) {
                continue;
            }

            int start;
            int end;
            try {
                start = Integer.valueOf(parts[0]);
                end = Integer.valueOf(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (start > end) {
                continue;
            }

            // For example, token 42 with keys "0-99" and "40-59" fits both; 0 is the lower start,
            // so the ShuJu of "0-99" wins. When starts are equal, the first key iterated wins.
            if (userToken >= start
                    && userToken <= end
                    && start < minStart) {
                // Looks the variant up by the original key, spaces included.
                result = ConfigUtils.getMap(rangeMap, range, "ShuJu");
                minStart = start;
            }
        }

        return result;
    }

    private Map<String, Object> loadCache(@NonNull Context context) {
        InputStream is = null;
        try {
            is = openStream(context);
            return (Map<String, Object>) JsonParser.parse(is);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
