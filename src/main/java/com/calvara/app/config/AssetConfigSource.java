/*
 * Config source read from a bundled asset file whose name depends on whether the build is a debug
 * build. The file is parsed by JsonParser into a map, and a failure to open or parse it gives an
 * empty map.
 */
package com.calvara.app.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calvara.app.core.utils.DebugFlags;
import com.calvara.app.config.parser.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class AssetConfigSource extends AbstractConfigSource {

    /**
     * Chosen once, when the class loads.
     */
    private static final String ASSET_FILE_NAME = DebugFlags.isDebug() ? "local-d.xml" : "local-r.xml";

    AssetConfigSource(@NonNull Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected Map<String, Object> loadValues(@NonNull Context context) {
        Map<String, Object> map = loadAsset(context);
        return map == null ? new HashMap<>() : map;
    }

    private Map<String, Object> loadAsset(@NonNull Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(ASSET_FILE_NAME);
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
