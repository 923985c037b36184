/*
 * Holds main-screen state: a live map of paint records, a one-shot tab-switch signal, and a daily
 * notification cached in a file. The paint map comes from the repository's paint stream. Its first
 * non-empty result carries every record; later results carry only keys that changed, with removed
 * keys mapped to null. paintDataEntityMap keeps the full latest snapshot for direct lookups. Daily
 * loading starts on session start or For You resume. It is skipped while a request runs or once
 * today's date has been stored, and a result is dropped if the daily list's newest date changed
 * meanwhile.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.network.DailyNotifyTask;
import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.fragment.DailyFragment;
import art.color.planet.paint.utils.FileUtils;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.util.KeyValueStore;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import timber.log.Timber;

public class MainViewModel extends BaseViewModel {
    /**
     * Key in KeyValueStore under which the date of the last accepted daily query is kept, compared
     * against UiUtils.currentDate().
     */
    private final static String PREF_DAILY_NOTIFY_QUERY_DATE = "daily_notify_query_date";

    /**
     * This is non-null only while a daily request is running, and loadDailyNotify uses it as its
     * in-flight guard.
     */
    private DailyNotifyTask dailyNotifyConnection;

    private LiveData<Map<String, PaintDataEntity>> paintRefreshLiveData;
    /**
     * Last full snapshot keyed by item id, rewritten inside the map function. Transformations.map
     * only runs that function while paintRefreshLiveData is observed, so this stays empty until
     * something observes it.
     */
    private final Map<String, PaintDataEntity> paintDataEntityMap = new HashMap<>();
    /**
     * Starts with the file-cached result, or null if there is none or it fails to parse. This
     * means constructing the view model reads a file on the calling thread.
     */
    private final MutableLiveData<DailyNotifyData> dailyNotifyLiveData =
            new MutableLiveData<>(getCachedDailyNotifyResult());

    MutableLiveData<Integer> switchLibraryPagerLiveData = new MutableLiveData<>();

    public MainViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);

        initPaintData();
    }

    public void addSHOWActionLog(PaintWorkItem paintWorkItem) {
        if (paintWorkItem != null &&
                !TextUtils.isEmpty(paintWorkItem.getItemId())) {

            if (paintWorkItem.getProgress() <= 0 &&
                    paintWorkItem.getPaintFinishTimes() <= 0) {
                ServerBehaviorLogger.logShow(paintWorkItem);
            }
        }
    }

    /**
     * Setting the index and then null makes the signal one-shot: observers active now see the
     * index, and a later observer only sees null. Observers must ignore null, and setValue must be
     * called on the main thread.
     */
    public void switchLibraryPager(int tabIndex) {
        switchLibraryPagerLiveData.setValue(tabIndex);
        switchLibraryPagerLiveData.setValue(null);
    }

    public LiveData<Integer> getSwitchLibraryPagerLiveData() {
        return switchLibraryPagerLiveData;
    }

    public LiveData<List<PaintItem>> getEditorsRequestLiveData() {
        return mDataRepository.getPaintsLiveData();
    }

    public LiveData<Map<String, PaintDataEntity>> getPaintRefreshLiveData() {
        return paintRefreshLiveData;
    }

    private void initPaintData() {
        paintRefreshLiveData = Transformations.map(mDataRepository.observePaints(), new Function<List<PaintDataEntity>, Map<String, PaintDataEntity>>() {
            @Override
            @NonNull
            public Map<String, PaintDataEntity> apply(List<PaintDataEntity> input) {
                Timber.d("queryData size:%s", String.valueOf(input.size()));
                Map<String, PaintDataEntity> latestMap = new HashMap<>();
                for (PaintDataEntity item : input) {
                    // If two entities share an item id, the later one in the list wins.
                    latestMap.put(item.getItemId(), item);
                }
                // Whenever the previous snapshot is empty, the whole map is returned rather than a
                // diff. An empty input on an empty snapshot yields an empty map.
                if (paintDataEntityMap.isEmpty()) {
                    paintDataEntityMap.putAll(latestMap);
                    return latestMap;
                }

                // Removed entries map to null; new or changed entries map to their latest value.
                LinkedHashMap<String, PaintDataEntity> diff = new LinkedHashMap<>();
                Set<String> latest = latestMap.keySet();
                {
                    Set<String> latest1 = new HashSet<>(paintDataEntityMap.keySet());
                    latest1.removeAll(latest);
                    if (!latest1.isEmpty()) {
                        for (String s : latest1) {
                            diff.put(s, null);
                        }
                    }
                }
                for (String s : latest) {
                    // A key that is present but stored as null counts as new.
                    boolean b = !paintDataEntityMap.containsKey(s) || paintDataEntityMap.get(s) == null;
                    PaintDataEntity paintDataEntity = latestMap.get(s);
                    if (b) {
                        diff.put(s, paintDataEntity);
                    } else {
                        // Content that is unchanged adds no entry, so an emission with no changes
                        // produces an empty diff.
                        if (!Objects.requireNonNull(paintDataEntityMap.get(s)).contentEquals(paintDataEntity)) {
                            diff.put(s, paintDataEntity);
                        }
                    }
                }

                // The snapshot is replaced only after the diff is built, because the diff compares
                // against the old state.
                paintDataEntityMap.clear();
                paintDataEntityMap.putAll(latestMap);
                return diff;
            }
        });
    }

    @NonNull
    public List<PaintDataEntity> getTotalPaintData() {
        // The result is a new list in HashMap order, which is unspecified.
        return new ArrayList<>(paintDataEntityMap.values());
    }

    public PaintDataEntity getPaintDataEntity(String itemId) {
        return paintDataEntityMap.get(itemId);
    }

    public LiveData<DailyNotifyData> getDailyNotifyLiveData() {
        return dailyNotifyLiveData;
    }

    public static boolean didLoadDailyNotifyToday() {
        String queryDate = KeyValueStore.getInstance().getString(PREF_DAILY_NOTIFY_QUERY_DATE, "");
        // An empty stored date means no daily query has been accepted yet.
        return !TextUtils.isEmpty(queryDate) && TextUtils.equals(UiUtils.currentDate(), queryDate);
    }

    /**
     * Passing null deletes the cache file. Failures are printed and swallowed, so a failed write
     * leaves the previous file in place.
     */
    private static void setDailyNotifyResult(DailyNotifyData data) {
        try {
            File file = PaintFiles.getDailyNotifyFile();
            if (data == null) {
                file.delete();
            } else {
                FileUtils.writeText(file, new Gson().toJson(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DailyNotifyData getCachedDailyNotifyResult() {
        File cachedFile = PaintFiles.getDailyNotifyFile();
        if (!cachedFile.exists()) {
            return null;
        }
        DailyNotifyData result = null;
        try {
            String json = FileUtils.readText(cachedFile);
            Gson gson = new Gson();
            result = gson.fromJson(json, DailyNotifyData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadDailyNotify() {
        // Only one request may run at a time.
        if (dailyNotifyConnection != null) return;

        if (didLoadDailyNotifyToday()) return;

        // Today's date is captured before the request, so the recorded date is the day the request
        // started.
        final String today = UiUtils.currentDate();

        // This captures the daily list's newest date so the callback can detect whether the list
        // changed while the request was running.
        final String newestDate = DailyFragment.getResponseNewestDate();
        dailyNotifyConnection = new DailyNotifyTask(newestDate, new ResultCallback<DailyNotifyData>() {
            @Override
            public void onResult(boolean successful, boolean fromCache, DailyNotifyData result) {
                // The guard is cleared first, so a failed or discarded request lets the next
                // trigger start a new one.
                dailyNotifyConnection = null;

                if (successful && result != null) {
                    String currentNewestDate = DailyFragment.getResponseNewestDate();
                    // If the newest date moved while the request ran, the result is discarded and
                    // today's date is not stored, so a later trigger fetches again.
                    if (!TextUtils.equals(newestDate, currentNewestDate)) {
                        return;
                    }

                    // Today's date is stored even when updatedCount is 0, which stops further
                    // fetches today. Only a positive count replaces the cache and the live value.
                    KeyValueStore.getInstance().putString(PREF_DAILY_NOTIFY_QUERY_DATE, today);
                    if (result.updatedCount > 0) {
                        // The randomized image list is what gets both cached and published, so
                        // both show the same items.
                        result.todayImages = DailyFragment.randomNewItems(result.todayImages);
                        setDailyNotifyResult(result);
                        dailyNotifyLiveData.setValue(result);
                    }
                }
            }
        });

        dailyNotifyConnection.execute();
    }

    public void onSessionStart() {
        loadDailyNotify();
    }

    /**
     * Clears the cache file and the live value but not the stored query date. If today's query was
     * already accepted, nothing is refetched today.
     */
    public void onDailyListResponseDateUpdate() {
        setDailyNotifyResult(null);
        dailyNotifyLiveData.setValue(null);
    }

    public void onForYouResume() {
        loadDailyNotify();
    }
}
