/*
 * Reads a bundled JSON list of paint items from the app assets on the disk I/O executor and parses
 * it with Gson. For each listed item whose files are not yet in paint storage, it unpacks the
 * item's bundled zip and copies its thumbnail. The callback then receives the paint list of the
 * first category, or null when reading or parsing failed or there are no categories. Asset paths
 * depend on the latest algorithm version. A separate check reports whether a day has passed since
 * the first recorded query time.
 */
package art.color.planet.paint.storage;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.remote.model.CategoryData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintRequest;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.DataRequest;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Loads the bundled editor list data.
 */
public class EditorListLoader {

    /**
     * With "/" as separator this is EditorListData/v3, so the list path becomes
     * EditorListData/v3/EditorListData.json.
     */
    private static final String EDITOR_DIR = "EditorListData" + File.separator + AlgoVersion.getLatestAlgoVersion();
    public static final String EDITOR_LIST_PATH = EDITOR_DIR + File.separator + "EditorListData.json";

    /**
     * Null categories and null items are skipped, and so are items whose thumbnail, data1 and
     * data2 files all exist.
     */
    private static void copyEditorAssets(PaintRequest data) {
        if (data == null || data.categoryList == null) return;

        for (CategoryData cat : data.categoryList) {
            if (cat == null) continue;

            for (PaintItem item : cat.paintList) {
                if (item == null) continue;

                String id = item.itemId;

                // getData1File and getData2File go through getProjectDir, so this check creates
                // the item's project folder if it is missing.
                if (PaintFiles.getThumbnailFile(id).exists()
                        && PaintFiles.getData1File(id).exists()
                        && PaintFiles.getData2File(id).exists()) {
                    continue;
                }

                InputStream is = null;
                try {
                    String assetPath = EDITOR_DIR + File.separator + id + ".zip";
                    is = AppContext.getContext().getAssets().open(assetPath);
                    // The zip is unpacked into the paint folder; a failed open or unzip is only
                    // printed, and the loop still goes on to the thumbnail copy.
                    DataRequest.unzip(is, PaintFiles.getPaintDir().getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The thumbnail is copied even when the zip step failed, to the same path the skip
                // check tests.
                String thumbAsset = EDITOR_DIR + File.separator + id + ".jpg";
                FileUtils.copyAssetTo(thumbAsset, PaintFiles.getThumbnailFile(id));
            }
        }
    }

    /**
     * The first call stores the current time, so this returns false until more than 86,400,000 ms
     * (24 hours) have passed since then; nothing here updates the stored time afterwards.
     */
    public static boolean isQueryExpired() {
        KeyValueStore kv = KeyValueStore.getDefault();
        if (!kv.contains("editor_list_query_time")) {
            kv.putLong("editor_list_query_time", System.currentTimeMillis());
        }
        long elapsed = System.currentTimeMillis() - kv.getLong("editor_list_query_time", System.currentTimeMillis());
        return elapsed > 24 * 60 * 60 * 1000;
    }

    /**
     * All work, including the callback, runs inside the task handed to the disk I/O executor, not
     * on the caller's thread.
     */
    public static void loadEditorList(@Nullable EditorListCallback callback) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PaintRequest result = null;
                boolean parsed = false;
                try {
                    StringBuilder sb = new StringBuilder();
                    InputStream stream =
                            AppContext.getContext().getAssets().open(EDITOR_LIST_PATH);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    try {
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            sb.append(line);
                        }
                    } finally {
                        // Closing the reader also closes the asset stream it wraps.
                        reader.close();
                    }
                    Gson gson = new Gson();
                    result = gson.fromJson(sb.toString(), PaintRequest.class);
                    // If Gson returns null, for example on empty input, this line throws and the
                    // catch leaves parsed false.
                    parsed = result.categoryList != null;
                } catch (Exception e) {
                    // ignore
                }
                // Item files are unpacked before the callback is invoked.
                if (parsed) {
                    copyEditorAssets(result);
                }
                if (callback != null) {
                    // Only the first category's items are delivered; an empty category list gives
                    // null, the same as a failure.
                    if (result != null && result.categoryList != null && !result.categoryList.isEmpty()) {
                        callback.onLoaded(result.categoryList.get(0).paintList);
                    } else {
                        callback.onLoaded(null);
                    }
                }
            }
        });
    }

    /**
     * Receives the first category's paint items, or null when nothing usable was loaded.
     */
    public interface EditorListCallback {
        void onLoaded(List<PaintItem> paintItems);
    }
}
