/*
 * Reads the algorithm version saved in the default key-value store under "algo_version", falling
 * back to "v1", and reports a fixed latest version.
 */
package art.color.planet.paint.storage;

import com.calvara.app.base.util.KeyValueStore;

/**
 * Algorithm version management.
 */
public class AlgoVersion {

    public static String getAlgoVersion() {
        KeyValueStore store = KeyValueStore.getDefault();
        if (store.contains("algo_version")) {
            return store.getString("algo_version", "v1");
        }
        return "v1";
    }

    /**
     * EditorListLoader builds its bundled asset folder from this value.
     */
    public static String getLatestAlgoVersion() {
        return "v3";
    }


}
