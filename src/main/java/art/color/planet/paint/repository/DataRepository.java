/*
 * Central access point for the coloring-book data: it keeps an in-memory list of editor picks,
 * publishes it through a LiveData and stores it as a JSON file, and passes every other read and
 * write through to the DAOs of the AppDatabase it was built with. Editor data comes from the JSON
 * file when present, otherwise from LocalDataHelper, and the head banner has its own file and
 * asset fallbacks. Some writes hop onto the diskIO executor themselves, while the @WorkerThread
 * and plain query methods run on the caller's thread. getEditorsLocalDataWithLiveData must run
 * before setEditorData can post anything, because until then the LiveData does not exist and only
 * the field is updated.
 */
package art.color.planet.paint.repository;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.paint.R;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.helper.FileHelper;
import art.color.planet.paint.helper.LocalDataHelper;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.request.bean.PaintRequestData;
import art.color.planet.paint.utils.FileUtils;

import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * @Description for coloring book
 */
public class DataRepository {
    /**
     * The current editor list, shared by reference with whatever setEditorData received;
     * replaceDeeplinkItem writes into it with set(0, ...), so it is changed in place rather than
     * copied.
     */
    private List<PaintItem> editorData;

    /**
     * Stays null until the first getEditorsLocalDataWithLiveData call, so setEditorData posts
     * nothing before that call.
     */
    private MutableLiveData<List<PaintItem>> editorliveData = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DataRepository sInstance = null;
    private final AppDatabase database;

    private DataRepository(final AppDatabase database) {
        this.database = database;
    }

    /**
     * The database argument only matters on the first call; later calls return the existing
     * instance whatever database they pass.
     */
    public static DataRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * 截断数据，使条数为每行列数的整数倍
     */
    public static List<PaintItem> checkedEditorData(List<PaintItem> datas) {
        if (datas == null || datas.isEmpty()) return datas;

        // Integer division truncates to a whole number of rows: with a span count of 3 and 10
        // items, 10 / 3 * 3 = 9, so subList(0, 9) is returned; 2 items give an empty list. The
        // result is a subList view backed by the input list.
        int spanCount = GVApplication.getContext().getResources().getInteger(R.integer.paint_list_span_count);
        return datas.subList(0, datas.size() / spanCount * spanCount);
    }

    /**
     * Returns null when the file is missing or when reading or parsing throws, so callers treat
     * null as "no cached editor data".
     */
    private List<PaintItem> getReplacedEditorData() {
        File editorListDataFile = FileHelper.getSVGEditorListDataFile();
        if (editorListDataFile.exists()) {
            try {
                List<PaintItem> editorsData = null;
                String jsonStr = FileUtils.readStringFromFile(editorListDataFile);
                editorsData = new Gson().fromJson(jsonStr, new TypeToken<List<PaintItem>>(){}.getType());
                return editorsData;
            } catch (Exception ignore) {}
        }
        return null;
    }

    /**
     * Only the first call starts loading; later calls return the same LiveData without reloading.
     * The file is read on the diskIO thread, then the choice between cached data and
     * LocalDataHelper is made on the main thread.
     */
    public LiveData<List<PaintItem>> getEditorsLocalDataWithLiveData() {
        if (editorliveData == null) {
            editorliveData = new MutableLiveData<>();
            OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    final List<PaintItem> localData = getReplacedEditorData();
                    OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the LocalDataHelper result goes through checkedEditorData; a
                            // non-empty list read from the file is published untrimmed.
                            if (localData == null || localData.isEmpty()) {
                                LocalDataHelper.requestEditorsLocalData(new LocalDataHelper.OnEditorsLocalDataFinishListener() {
                                    @Override
                                    public void onFinish(List<PaintItem> editors) {
                                        setEditorData(checkedEditorData(editors));
                                    }
                                });
                            } else {
                                setEditorData(localData);
                            }
                        }
                    });
                }
            });
        }
        return editorliveData;
    }

    /**
     * 滑动banner 的数据
     * 先返回file 有缓存的数据
     */
    public List<PaintItem> getPaintHeadBannerDataCache() throws IOException {
        // When LocalDataHelper reports it is not yet after the first day, the method returns null
        // and no cache or asset is consulted.
        if (!LocalDataHelper.isAfterFirstDay()) return null;

        // Once the head-list file exists its outcome is final: a parse failure or empty category
        // list returns null instead of falling through to the editor data or assets.
        File editorListDataFile = FileHelper.getSVGHeadListDataFile();
        if (editorListDataFile.exists()) {
            String jsonStr = FileUtils.readStringFromFile(editorListDataFile);
            PaintRequestData resultData = null;
            try {
                resultData = new Gson().fromJson(jsonStr, PaintRequestData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first category's paintList is used as the banner.
            if (resultData != null && resultData.categoryList != null && !resultData.categoryList.isEmpty()) {
                return resultData.categoryList.get(0).paintList;
            }
            return null;
        }

        // The in-memory editor list is copied, so changes made by the caller do not reach
        // editorData.
        if (editorData != null && !editorData.isEmpty()) {
            List<PaintItem> headBanner = new ArrayList<>();
            headBanner.addAll(editorData);
            return headBanner;
        }

        // Unlike the in-memory case, the list read from the editor file is returned as is, without
        // a copy.
        List<PaintItem> replacedEditorData = getReplacedEditorData();
        if (replacedEditorData != null) return replacedEditorData;

        // none cache, load data from assets file.
        StringBuilder builder = new StringBuilder();
        // Asset fallback: an IOException from opening or reading propagates to the caller through
        // the method's throws clause.
        InputStream open = GVApplication.getContext().getAssets()
                .open(LocalDataHelper.EDITOR_LIST_DATA_FILE_PATH_FORM_ASSETS);
        BufferedReader br = new BufferedReader(new InputStreamReader(open));
        String line;
        while ((line = br.readLine()) != null) {
            // readLine drops line breaks, and the lines are joined with no separator before being
            // handed to Gson as one JSON string.
            builder.append(line);
        }
        br.close();
        String jsonStr = builder.toString();
        PaintRequestData resultData = null;
        // Unlike the head-file path, this parse is not wrapped in try/catch, so a Gson parse
        // exception reaches the caller.
        resultData = new Gson().fromJson(jsonStr, PaintRequestData.class);
        if (resultData != null && resultData.categoryList != null && !resultData.categoryList.isEmpty()) {
            return resultData.categoryList.get(0).paintList;
        }
        return null;
    }

    /**
     * The field is always assigned, even to null, but postValue runs only for a non-null list once
     * the LiveData exists. postValue may be called from any thread and delivers on the main
     * thread; if several posts land before dispatch, only the last is seen.
     */
    public void setEditorData(List<PaintItem> editorData) {
        this.editorData = editorData;
        if (this.editorData == null || editorliveData == null) return;

        editorliveData.postValue(editorData);
    }

    /**
     * Null or empty input is ignored. The in-memory list and LiveData update first, then the JSON
     * file is rewritten on diskIO, and write failures are swallowed.
     */
    public void resetEditorsLocalData(final List<PaintItem> editors) {
        if (editors == null || editors.isEmpty()) return;

        setEditorData(editors);

        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.writeStringToFile(FileHelper.getSVGEditorListDataFile(), new Gson().toJson
                            (editors));
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Puts the given item in place of the first editor item, unless it already exists in the current editor data.
     */
    public boolean replaceDeeplinkItem(PaintItem item) {
        // Items are matched by itemId using TextUtils.equals, which also counts two null ids as
        // equal. Example: ids [a, b, c] with item d become [d, b, c] and return true, while item b
        // leaves the list untouched and returns false.
        if (editorData == null || editorData.isEmpty()) return false;

        boolean needReplace = true;
        for (PaintItem editor : editorData) {
            if (TextUtils.equals(item.itemId, editor.itemId)) {
                needReplace = false;
                break;
            }
        }

        if (!needReplace) return false;

        editorData.set(0, item);

        // Posts the same mutated list and persists it to the editor file asynchronously.
        resetEditorsLocalData(editorData);
        return true;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * Insert or replace the paintDataEntity to current db.
     *
     * @param paintDataEntity
     */
    public void insertOrReplace(final PaintDataEntity paintDataEntity) {
        // createTime is set only when it is not positive, so the first save stamps it and later
        // saves keep it, while updateTime is refreshed on every save. The entity is changed on the
        // diskIO thread after this method returns.
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (paintDataEntity.getCreateTime() <= 0) {
                    paintDataEntity.setCreateTime(now);
                }
                paintDataEntity.setUpdateTime(now);
                database.paintDataDao().insertPaintDataEntity(paintDataEntity);
            }
        });
    }

    /**
     * Same timestamp rules as the PaintDataEntity overload, applied to the photo table.
     */
    public void insertOrReplace(final PhotoDataEntity photoDataEntity) {
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (photoDataEntity.getCreateTime() <= 0) {
                    photoDataEntity.setCreateTime(now);
                }
                photoDataEntity.setUpdateTime(now);
                database.photoDataDao().insertPhotoPaintDataEntity(photoDataEntity);
            }
        });
    }

    /**
     * The delete runs asynchronously, so the row may still be readable right after this call
     * returns.
     */
    public void deletePhotoDataEntity(final PhotoDataEntity photoDataEntity) {
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                database.photoDataDao().deletePhotoDataEntity(photoDataEntity);
            }
        });
    }

    @WorkerThread
    public void insertOrReplace(RecommendDataEntity recommendDataEntity) {
        database.recommendDataDao().insertRecommendDataEntity(recommendDataEntity);
    }

    @WorkerThread
    public List<RecommendDataEntity> queryAllRecommendData() {
        return database.recommendDataDao().queryAllRecommendData();
    }

    @WorkerThread
    public List<RecommendDataEntity> queryNewRecommendData() {
        return database.recommendDataDao().queryNewRecommendData();
    }

    @WorkerThread
    public List<RecommendDataEntity> queryOrderedRecommendData() {
        return database.recommendDataDao().queryOrderedRecommendData();
    }

    /**
     * Read-modify-write on diskIO: show count +1 and last show time = now. A null id or a missing
     * row does nothing.
     */
    public void increaseRecommendShowCount(final String itemId) {
        if (itemId == null) return;

        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                RecommendDataEntity itemEntity = database.recommendDataDao().queryRecommendDataEntityById(itemId);
                if (itemEntity != null) {
                    itemEntity.setShowCount(itemEntity.getShowCount() + 1);
                    itemEntity.setLastShowTime(System.currentTimeMillis());
                    database.recommendDataDao().insertRecommendDataEntity(itemEntity);
                }
            }
        });
    }

    @WorkerThread
    public void resetRecommendData(List<RecommendDataEntity> rocommendData) {
        database.recommendDataDao().resetRecommendData(rocommendData);
    }

    @WorkerThread
    public void updateChannelData(final List<ChannelDataEntity> dataList) {
        database.channelDataDao().updateChannelData(dataList);
    }

    @WorkerThread
    public List<ChannelDataEntity> getChannelDataList() {
        return database.channelDataDao().getChannelDataList();
    }

    /**
     * A null entity or empty channel id is ignored. For an existing row only the cursor, data
     * version code and request date are overwritten and its other fields are kept; a new channel
     * is inserted whole.
     */
    public void insertChannelDataEntity(final ChannelDataEntity channelDataEntity) {
        if (channelDataEntity == null || TextUtils.isEmpty(channelDataEntity.getChannelId())) return;
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ChannelDataEntity itemEntity = database.channelDataDao().queryChannelDataEntityById(channelDataEntity.getChannelId());
                if (itemEntity == null) {
                    itemEntity = channelDataEntity;
                } else {
                    itemEntity.setCursor(channelDataEntity.getCursor());
                    itemEntity.setDataVersionCode(channelDataEntity.getDataVersionCode());
                    itemEntity.setRequestDate(channelDataEntity.getRequestDate());
                }
                database.channelDataDao().insertChannelDataEntity(itemEntity);
            }
        });
    }

    @WorkerThread
    public void insertPaintListDataEntity(PaintListDataEntity ...items) {
        database.paintListDataDao().insertPaintListDataEntity(items);
    }

    @WorkerThread
    public void updatePaintListData(List<PaintListDataEntity> datas) {
        database.paintListDataDao().updatePaintListData(datas);
    }

    @WorkerThread
    public List<PaintListDataEntity> getPaintListDataListByChannelId(String channelId) {
        return database.paintListDataDao().getPaintListDataListByChannelId(channelId);
    }

    /**
     * 按 itemId 映射的绘画数据
     */
    @Deprecated
    public LiveData<Map<String, PaintDataEntity>> queryAllPaintListData() {
        // The mapping reruns on each list the DAO emits; when two rows share an itemId, the later
        // one in the list overwrites the earlier one in the map.
        LiveData<Map<String, PaintDataEntity>> paintListDataEntities = Transformations.map(database.paintDataDao().queryAllPaintListData(), new Function1<List<PaintDataEntity>, Map<String, PaintDataEntity>>() {
            @Override
            public Map<String, PaintDataEntity> invoke(List<PaintDataEntity> list) {
                Map<String, PaintDataEntity> map = new HashMap<>();
                for (PaintDataEntity paintDataEntity : list) {
                    map.put(paintDataEntity.getItemId(), paintDataEntity);
                }
                return map;
            }
        });

        return paintListDataEntities;
    }

    public LiveData<List<PaintDataEntity>> queryAllPaintData() {
        return database.paintDataDao().queryAllPaintListData();
    }

    public LiveData<List<PhotoDataEntity>> queryAllPhotoListData() {
        return database.photoDataDao().queryAllPhotoListData();
    }

    public LiveData<List<PaintDataEntity>> queryMePaintDataEntity() {
        return database.paintDataDao().queryMePaintDataEntity();
    }

    public List<PaintDataEntity> queryProgressedPaintDataEntity() {
        return database.paintDataDao().queryProgressedPaintDataEntity();
    }

    public List<PaintDataEntity> queryUnlockedMyPhotoPaintDataEntity() {
        return database.paintDataDao().queryUnlockedMyPhotoPaintDataEntity();
    }

    public List<PaintDataEntity> queryProgressedTopicPaintDataEntity() {
        return database.paintDataDao().queryProgressedTopicPaintDataEntity();
    }

    public PaintDataEntity queryPaintDataEntityById(String itemId) {
        return database.paintDataDao().queryPaintDataEntityById(itemId);
    }

    public List<PaintDataEntity> queryPaintDataEntityForCompletedAndImage() {
        return database.paintDataDao().queryPaintDataEntityForCompletedAndImage();
    }

}
