/*
 * Loads a bundled editors' list from app assets on a disk-IO background thread and parses it with
 * Gson into a PaintRequestData. It then unpacks each listed item's zipped paint data and thumbnail
 * from assets into the paint storage, so those items are available on the device. The asset folder
 * is chosen by the algorithm version from PaintDataABTestHelper. The listener gets the first
 * category's items, or null when no categories were parsed. isAfterFirstDay separately records a
 * first-query time in preferences and reports whether a day has passed since then.
 */
package art.color.planet.paint.helper;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.request.bean.CategoryData;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.ZipUtils;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class LocalDataHelper {

    /**
     * Evaluated once at class load, so the version folder is fixed for the process, e.g.
     * EditorListData/v3.
     */
    private static final String EDITOR_LIST_DATA_DIR_NAME = "EditorListData" + File.separator + PaintDataABTestHelper.getAlgoVersion();
    private static final String EDITOR_LIST_DATA_FILE_NAME = "EditorListData.json";
    public static final String EDITOR_LIST_DATA_FILE_PATH_FORM_ASSETS = EDITOR_LIST_DATA_DIR_NAME + File.separator + EDITOR_LIST_DATA_FILE_NAME;

    private static final String PREF_EDITOR_LIST_QUERY_TIME = "editor_list_query_time";

    /**
     * Items that already have a thumbnail and both data files are skipped, so repeated calls only
     * unpack what is missing. Otherwise itemId.zip is extracted into the root of the paint folder,
     * and itemId.jpg is copied to the thumbnail path. A failed unzip is only logged, and the
     * thumbnail copy still runs.
     */
    private static void initLocalDataToStorage(PaintRequestData requestData) {
        if (requestData == null || requestData.categoryList == null) {
            return;
        }
        for (CategoryData categoryData : requestData.categoryList) {
            if (categoryData == null) {
                continue;
            }
            for (PaintItem paintItem : categoryData.paintList) {
                if (paintItem == null) {
                    continue;
                }
                String itemId = paintItem.itemId;
                File thumbnailFile = FileHelper.getThumbnailFile(itemId);
                if (thumbnailFile.exists() && FileHelper.getPaintSVGFile(itemId).exists()
                        && FileHelper.getPaintColorsFile(itemId).exists()) {
                    continue;
                }

                InputStream inputStream = null;
                try {
                    // Asset path of the item's archive, e.g. EditorListData/v3/abc.zip for item
                    // abc.
                    String folder = EDITOR_LIST_DATA_DIR_NAME + File.separator + itemId + ".zip";
                    inputStream = GVApplication.getContext().getAssets().open(folder);
                    String paintDataDir = FileHelper.getPaintDir().getPath();
                    ZipUtils.unZipFolder(inputStream, paintDataDir);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //copy thumbnail
                String thumbnailFolderName = EDITOR_LIST_DATA_DIR_NAME + File.separator + itemId + ".jpg";
                FileUtils.copyAssetsFileToStorage(thumbnailFolderName, thumbnailFile);

            }
        }


    }

    /**
     * The first call stores the current time under the preference key, and later calls compare
     * against it. The method returns false until more than 24 hours (86,400,000 ms) after that
     * first call, and true from then on.
     */
    public static boolean isAfterFirstDay() {
        if (!GVPreferenceHelper.getDefault().contains(PREF_EDITOR_LIST_QUERY_TIME)) {
            GVPreferenceHelper.getDefault().putLong(PREF_EDITOR_LIST_QUERY_TIME, System.currentTimeMillis());
        }
        long deltaTime = System.currentTimeMillis() - GVPreferenceHelper.getDefault().getLong(PREF_EDITOR_LIST_QUERY_TIME, System.currentTimeMillis());
        if (deltaTime > 24L * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public static void requestEditorsLocalData(@Nullable final OnEditorsLocalDataFinishListener listener) {
        // The work runs on the disk-IO executor, so the listener is called off the main thread.
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PaintRequestData requestData = null;
                boolean success = false;
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    InputStream inputStream = null;

                    inputStream = GVApplication.getContext().getAssets().open(EDITOR_LIST_DATA_FILE_PATH_FORM_ASSETS);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String s = "";
                    // readLine drops line breaks, which leaves valid JSON intact because
                    // whitespace between tokens is optional.
                    while ((s = bufferedReader.readLine()) != null) {
                        stringBuilder.append(s);
                    }
                    bufferedReader.close();

                    // Any read or parse failure lands in the empty catch below and leaves success
                    // false. This includes Gson returning null for empty input, which makes the
                    // categoryList access throw.
                    requestData = new Gson().fromJson(stringBuilder.toString(), PaintRequestData.class);
                    if (requestData.categoryList != null) {
                        success = true;
                    }
                } catch (Exception e) {

                }

                if (success) {
                    initLocalDataToStorage(requestData);
                }
                if (listener != null) {
                    // The listener still runs on failure and then receives null. Only the first
                    // category's list is passed on, even though items of every category were
                    // unpacked.
                    if (requestData == null || requestData.categoryList == null || requestData.categoryList.isEmpty()) {
                        listener.onFinish(null);
                    } else {
                        listener.onFinish(requestData.categoryList.get(0).paintList);
                    }
                }
            }
        });
    }

    public interface OnEditorsLocalDataFinishListener {
        void onFinish(List<PaintItem> itemList);
    }
}
