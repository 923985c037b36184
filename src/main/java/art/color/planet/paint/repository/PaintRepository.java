/*
 * Single access point for paint, photo, channel and recommendation data in AppDatabase. It also
 * keeps an in-memory editor list of PaintItem that is mirrored to a JSON file. setPaints is the
 * only method that assigns that list, and it pushes the list into a LiveData once
 * getPaintsLiveData has created it. getPaintsLiveData fills the list from the cache file, or from
 * EditorListLoader when the file yields nothing. Methods marked @WorkerThread call DAOs directly,
 * while the insert, upsert, delete and increment methods post their work to the disk I/O executor
 * and return at once.
 */
package art.color.planet.paint.repository;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintRequest;
import art.color.planet.paint.storage.EditorListLoader;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.utils.FileUtils;

import com.calvara.app.core.AppContext;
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

public class PaintRepository {

    private final AppDatabase database;
    /**
     * Written once under the class lock; volatile lets the unlocked read in getInstance see a
     * fully built repository.
     */
    private static volatile PaintRepository instance;
    private List<PaintItem> paints;
    /**
     * Stays null until getPaintsLiveData is first called, so setPaints posts nothing before then.
     */
    private MutableLiveData<List<PaintItem>> paintsLiveData = null;

    public static List<PaintItem> trimToGridSpan(List<PaintItem> paints) {
        // Null or empty input is returned unchanged, without reading the span count resource.
        if (paints == null || paints.isEmpty()) return paints;
        int spanCount = AppContext.getContext().getResources().getInteger(R.integer.paint_list_span_count);
        int size = paints.size();
        // Rounds down to whole rows: with a span count of 3, 10 items trim to 9, and 2 items trim
        // to an empty list.
        int trim = (size / spanCount) * spanCount;
        // subList returns a view backed by the input list, not a new list.
        return paints.subList(0, trim);
    }


    private PaintRepository(final AppDatabase database) {
        this.database = database;
    }

    public static PaintRepository getInstance(final AppDatabase database) {
        // Double-checked locking: the database argument is used only on the first call, and later
        // calls return the existing instance whatever they pass.
        if (instance == null) {
            synchronized (PaintRepository.class) {
                if (instance == null) {
                    instance = new PaintRepository(database);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the file is missing or when reading or parsing fails, because every
     * exception is swallowed.
     */
    private List<PaintItem> readCachedPaints() {
        File file = PaintFiles.getEditorListFile();
        if (file.exists()) {
            try {
                String json = FileUtils.readText(file);
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<List<PaintItem>>() {
                }.getType());
            } catch (Exception e) {
                //no op
            }
        }
        return null;
    }

    public List<PaintDataEntity> getRecentPaints() {
        return database.paintDataDao().getInProgressType2();
    }

    public List<PaintDataEntity> getFavoritePaints() {
        return database.paintDataDao().getUnlocked();
    }


    public boolean insertAtTop(PaintItem paint) {
        List<PaintItem> paintItems = this.paints;
        // Nothing changes before the list has been loaded.
        if (paintItems == null || paintItems.isEmpty()) {
            return false;
        }
        for (PaintItem paintItem : paintItems) {
            if (TextUtils.equals(paint.itemId, paintItem.itemId)) {
                return false;
            }
        }
        // Overwrites the first entry in place rather than growing the list, so the size stays the
        // same and the previous first item is dropped.
        paintItems.set(0, paint);
        saveCachedPaints(paintItems);
        return true;
    }

    public void saveCachedPaints(List<PaintItem> data) {
        // Null or empty data is ignored, so the memory list and the file are never cleared through
        // here.
        if (data == null || data.isEmpty()) return;
        // Memory and LiveData update at once. The file write happens later on the disk thread and
        // its failures are swallowed, so the file may be older than memory.
        setPaints(data);
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = PaintFiles.getEditorListFile();
                    FileUtils.writeText(file, new Gson().toJson(data));
                } catch (Exception e) {
                    //no op
                }
            }
        });
    }

    @WorkerThread
    public void saveRecommendations(List<RecommendDataEntity> data) {
        database.recommendDataDao().insertAll(data);
    }

    public void setPaints(List<PaintItem> paintItems) {
        paints = paintItems;
        // A null list is stored in the field but never posted to observers.
        if (paints != null) {
            MutableLiveData<List<PaintItem>> liveData = paintsLiveData;
            if (liveData != null) {
                // postValue lets this run from any thread; observers receive the value on the main
                // thread.
                liveData.postValue(paintItems);
            }
        }
    }

    @WorkerThread
    public void saveChannels(List<ChannelDataEntity> data) {
        database.channelDataDao().replaceAll(data);
    }

    @WorkerThread
    public void savePaintList(List<PaintListDataEntity> data) {
        database.paintListDataDao().replaceByChannel(data);
    }

    public void insertPhoto(final PhotoDataEntity photo) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                database.photoDataDao().insert(photo);
            }
        });
    }

    @WorkerThread
    public List<ChannelDataEntity> getChannels() {
        return database.channelDataDao().getAll();
    }


    public AppDatabase getDatabase() {
        return database;
    }

    public LiveData<List<PaintItem>> getPaintsLiveData() {
        // The first call creates the LiveData and starts the load; later calls return the same
        // object without loading again.
        if (paintsLiveData == null) {
            paintsLiveData = new MutableLiveData<>();
            OilApplication.getExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the file on the disk thread, then switches to the main thread to
                    // choose the source.
                    final List<PaintItem> cached = readCachedPaints();
                    OilApplication.getExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (cached == null || cached.isEmpty()) {
                                EditorListLoader.loadEditorList(new EditorListLoader.EditorListCallback() {
                                    @Override
                                    public void onLoaded(List<PaintItem> paintItems) {
                                        // Loader results are trimmed to full grid rows before
                                        // being stored, while cached file contents are used
                                        // untrimmed.
                                        PaintRepository.this.setPaints(trimToGridSpan(paintItems));
                                    }
                                });
                            } else {
                                setPaints(cached);
                            }
                        }
                    });
                }
            });
        }
        return paintsLiveData;
    }

    public List<PaintItem> loadPaints() throws IOException {
        // Returns null without touching any source while the editor query has not expired.
        if (!EditorListLoader.isQueryExpired()) {
            return null;
        }
        // Sources are tried in this order: head list file, in-memory list, cache file, bundled
        // asset. If the head list file exists, its result is returned even when null, so the later
        // sources are skipped.
        File file = PaintFiles.getHeadListFile();
        if (file.exists()) {
            String json = FileUtils.readText(file);
            PaintRequest paintRequest = null;
            try {
                Gson gson = new Gson();
                paintRequest = gson.fromJson(json, PaintRequest.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paintRequest != null && paintRequest.categoryList != null &&
                    !paintRequest.categoryList.isEmpty()) {
                // Only the first category's paint list is used; other categories are ignored.
                return paintRequest.categoryList.get(0).paintList;
            }
            return null;
        }

        List<PaintItem> cache = paints;
        if (cache != null && !cache.isEmpty()) {
            // Returns a copy, so the caller cannot change the repository's list through the
            // result.
            List<PaintItem> list = new ArrayList<>();
            list.addAll(paints);
            return list;
        }

        // An empty cached list is returned as it is; only null falls through to the asset.
        List<PaintItem> cached = readCachedPaints();
        if (cached != null) {
            return cached;
        }

        StringBuilder total = new StringBuilder();

        // IOExceptions from opening or reading the asset propagate to the caller.
        InputStream inputStream = AppContext.getContext().getAssets().open(EditorListLoader.EDITOR_LIST_PATH);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        // Lines are concatenated without newline characters before parsing.
        for (String line; (line = bufferedReader.readLine()) != null;) {
            total.append(line);
        }

        bufferedReader.close();

        String json = total.toString();
        Gson gson = new Gson();

        PaintRequest paintRequest = gson.fromJson(json, PaintRequest.class);
        if (paintRequest != null && paintRequest.categoryList != null &&
                !paintRequest.categoryList.isEmpty()) {
            return paintRequest.categoryList.get(0).paintList;
        }

        return null;
    }

    @WorkerThread
    public List<PaintListDataEntity> getPaintListByKey(String key) {
        return database.paintListDataDao().getByChannel(key);
    }

    /**
     * Null ids are ignored. An id with no stored row is also ignored, since only existing rows get
     * their count and time updated.
     */
    public void incrementRecommendation(final String itemId) {
        if (itemId == null) return;
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                RecommendDataEntity paint = database.recommendDataDao().getByItemId(itemId);
                if (paint != null) {
                    paint.setShowCount(paint.getShowCount() + 1);
                    paint.setLastShowTime(System.currentTimeMillis());
                    database.recommendDataDao().insert(paint);
                }
            }
        });
    }

    public void upsertChannel(final ChannelDataEntity channel) {
        // Channels without an id are dropped. An existing row keeps its other fields and takes
        // only the cursor, data version and request date from the argument.
        if (channel == null || TextUtils.isEmpty(channel.getChannelId())) return;
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ChannelDataEntity entity = database.channelDataDao().getByChannelId(channel.getChannelId());
                if (entity == null) {
                    // When no row exists, the argument itself is inserted.
                    entity = channel;
                } else {
                    entity.setCursor(channel.getCursor());
                    entity.setDataVersionCode(channel.getDataVersionCode());
                    entity.setRequestDate(channel.getRequestDate());
                }
                database.channelDataDao().insert(entity);
            }
        });
    }


    public void upsertPaint(final PaintDataEntity paint) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long updateTime = System.currentTimeMillis();
                // createTime is set only when it is not positive, which is the first save;
                // updateTime is refreshed on every save. Both use the same clock reading, and the
                // passed object is changed on the disk thread.
                if (paint.getCreateTime() <= 0) paint.setCreateTime(updateTime);
                paint.setUpdateTime(updateTime);
                database.paintDataDao().insert(paint);
            }
        });
    }

    public void deletePhoto(final PhotoDataEntity photo) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                database.photoDataDao().delete(photo);
            }
        });
    }

    public void upsertPhoto(final PhotoDataEntity photo) {
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long updateTime = System.currentTimeMillis();
                // Same timestamp rule as upsertPaint.
                if (photo.getCreateTime() <= 0) photo.setCreateTime(updateTime);
                photo.setUpdateTime(updateTime);
                database.photoDataDao().insert(photo);
            }
        });
    }

    @WorkerThread
    public void insertRecommendation(RecommendDataEntity paint) {
        database.recommendDataDao().insert(paint);
    }

    public LiveData<List<PaintDataEntity>> observePaints() {
        return database.paintDataDao().getAllLive();
    }

    @Deprecated
    public LiveData<Map<String, PaintDataEntity>> observePaintsByName() {
        LiveData<List<PaintDataEntity>> paints = database.paintDataDao().getAllLive();
        return Transformations.map(paints, new Function<List<PaintDataEntity>, Map<String, PaintDataEntity>>() {
            @Override
            public Map<String, PaintDataEntity> apply(List<PaintDataEntity> input) {
                Map<String, PaintDataEntity> map = new HashMap<>();
                // Keyed by item id; when two entities share an id, the later one in the list wins.
                for (PaintDataEntity entity : input) {
                    map.put(entity.getItemId(), entity);
                }
                return map;
            }
        });
    }

    public LiveData<List<PhotoDataEntity>> observePhotos() {
        return database.photoDataDao().getAll();
    }

    @WorkerThread
    public List<RecommendDataEntity> getRecommendations() {
        return database.recommendDataDao().getAll();
    }

    public LiveData<List<PaintDataEntity>> observeFavoritePaints() {
        return database.paintDataDao().getInProgressLive();
    }


    @WorkerThread
    public List<RecommendDataEntity> getPagedRecommendations() {
        return database.recommendDataDao().getPaged();
    }

    @WorkerThread
    public List<RecommendDataEntity> getRankedRecommendations() {
        return database.recommendDataDao().getRanked();
    }

    public PaintDataEntity getPaintById(String paintId) {
        return database.paintDataDao().getById(paintId);
    }

    public List<PaintDataEntity> getCompletedAndImagePaints() {
        return database.paintDataDao().getNotStarted();
    }

    public List<PaintDataEntity> getUnsyncedPaints() {
        return database.paintDataDao().getInProgress();
    }
}
