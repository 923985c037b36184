/*
 * Keeps a server-provided paint head list on disk and refreshes it at most once per calendar date
 * returned by UiUtils.currentDate. The default key-value store holds the saved version code and
 * the date of the last recorded query. refreshHeadList skips the request when a version exists and
 * the stored date is today. When the response has isUpdate 0 only the date is stored. Otherwise,
 * if the response has categories, it is written as JSON to the head list file and its version code
 * saved.
 */
package art.color.planet.paint.storage;

import android.text.TextUtils;

import art.color.planet.paint.network.TimedConfigRequest;
import art.color.planet.paint.remote.model.PaintRequest;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.util.KeyValueStore;
import com.google.gson.Gson;

/**
 * Refreshes and stores the paint head list.
 */
public class PaintHeadList {

    public static boolean hasHeadVersion() {
        return KeyValueStore.getDefault().contains("paint_head_version_code");
    }

    public static long getHeadVersionCode() {
        // Returns 0 when no version is saved; hasHeadVersion tells that apart from a stored 0.
        return KeyValueStore.getDefault().getLong("paint_head_version_code", 0);
    }

    private static void clearHeadVersion() {
        KeyValueStore.getDefault().remove("paint_head_version_code");
    }

    /**
     * Clearing both keys makes the next refreshHeadList send the request.
     */
    public static void resetHeadList() {
        KeyValueStore.getDefault().remove("paint_head_list_query_date");
        clearHeadVersion();
    }

    private static void saveHeadVersion(long versionCode) {
        KeyValueStore.getDefault().putLong("paint_head_version_code", versionCode);
    }

    public static void refreshHeadList() {
        boolean hasVersion = hasHeadVersion();
        String today = UiUtils.currentDate();
        boolean queriedToday = TextUtils.equals(today,
                KeyValueStore.getDefault().getString("paint_head_list_query_date", ""));
        // A version without today's date, or today's date without a version, both lead to a new
        // request.
        if (hasVersion && queriedToday) {
            return;
        }
        new TimedConfigRequest(new ResultCallback<PaintRequest>() {
            @Override
            public void onResult(boolean success, boolean outdated, PaintRequest data) {
                // Failed or empty responses store nothing, so the next call asks again.
                if (!success) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // The existing file and version are kept; only the query date moves to today.
                if (data.isUpdate == 0) {
                    String date = UiUtils.currentDate();
                    KeyValueStore.getDefault().putString("paint_head_list_query_date", date);
                    return;
                }
                // The version and date are saved only after the file write returns; an exception
                // leaves both unchanged, so the request repeats next time.
                if (data.categoryList != null) {
                    try {
                        Gson gson = new Gson();
                        String json = gson.toJson(data);
                        FileUtils.writeText(PaintFiles.getHeadListFile(), json);
                        saveHeadVersion(data.versionCode);
                        String date = UiUtils.currentDate();
                        KeyValueStore.getDefault().putString("paint_head_list_query_date", date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

}
