/*
 * Refreshes the cached head list from the server, keeping the server's version code and the last
 * query date in default preferences. updatePaintHeadListData starts a PaintHeadConnection only
 * when no version code is stored or the stored date is not today's. The callback either stamps
 * today's date when the server reports no update, or writes the full result as JSON to the
 * head-list file and then stores the version and the date. resetPaintHeadListQueryData clears both
 * keys, so the next update call fetches again.
 */
package art.color.planet.paint.helper;

import android.text.TextUtils;

import art.color.planet.paint.request.PaintHeadConnection;
import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.google.gson.Gson;

public class PaintHeadListQueryHelper {
    private static final String PREF_PAINT_HEAD_VERSION_CODE = "paint_head_version_code";

    private static final String PREF_PAINT_HEAD_LIST_QUERY_DATE = "paint_head_list_query_date";

    public static boolean containsPaintHeadVersionCode() {
        return GVPreferenceHelper.getDefault().contains(PREF_PAINT_HEAD_VERSION_CODE);
    }

    /**
     * Returns 0 when no version is stored; containsPaintHeadVersionCode tells that case apart from
     * a stored 0.
     */
    public static long getPaintHeadVersionCode() {

        return GVPreferenceHelper.getDefault().getLong(PREF_PAINT_HEAD_VERSION_CODE, 0);
    }

    private static void removePaintHeadVersionCode() {
        GVPreferenceHelper.getDefault().remove(PREF_PAINT_HEAD_VERSION_CODE);
    }

    public static void resetPaintHeadListQueryData() {
        GVPreferenceHelper.getDefault().remove(PREF_PAINT_HEAD_LIST_QUERY_DATE);
        removePaintHeadVersionCode();
    }

    private static void setPaintHeadVersionCode(long versionCode) {
        GVPreferenceHelper.getDefault().putLong(PREF_PAINT_HEAD_VERSION_CODE, versionCode);
    }

    public static void updatePaintHeadListData() {
        // A failed fetch leaves both keys untouched, so the next call tries again.
        if (!containsPaintHeadVersionCode() || !TextUtils.equals(Utils.getCurrentDate(), GVPreferenceHelper.getDefault().getString(PREF_PAINT_HEAD_LIST_QUERY_DATE, ""))) {
            //去服务器拉取数据
            PaintHeadConnection paintHeadConnection = new PaintHeadConnection(new FetchCallback<PaintRequestData>() {
                @Override
                public void finish(boolean fetchSuccess, boolean cacheHit, PaintRequestData result) {
                    if (fetchSuccess && result != null) {
                        // A nonzero isUpdate with a null category list matches neither branch and
                        // records nothing, so the fetch repeats on the next call.
                        if (result.isUpdate == 0) {
                            //更新成功，但无更新数据，只更新更新日期
                            GVPreferenceHelper.getDefault().putString(PREF_PAINT_HEAD_LIST_QUERY_DATE, Utils.getCurrentDate());
                        } else if (result.categoryList != null) {
                            //更新成功，有更新数据，更新列表缓存数据文件、VersionCode、更新日期
                            try {
                                // The file is written before the version and date are stored. If
                                // writing throws, neither is saved and the next call fetches
                                // again.
                                FileUtils.writeStringToFile(FileHelper.getSVGHeadListDataFile(), new Gson().toJson(result));
                                setPaintHeadVersionCode(result.versionCode);
                                GVPreferenceHelper.getDefault().putString(PREF_PAINT_HEAD_LIST_QUERY_DATE, Utils.getCurrentDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            paintHeadConnection.start();
        }
    }
}
