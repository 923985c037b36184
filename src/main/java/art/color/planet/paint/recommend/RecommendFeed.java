/*
 * Builds a feed of recommended paintings for the painting named by source, drawing on two places.
 * One is a per-feed server request; the other is a date-scoped recommendation cache kept in the
 * database, with its paging state in KeyValueStore and shared through static fields. load() calls
 * requestMore(), whose callback chain (RecommendFetchCallback, RecommendBuildTask,
 * RecommendAppendTask) adds unstarted paintings until two are held. fillFromCache() then adds one
 * more from the cache, refilling the cache through fetchRecommendPage() when nothing fits.
 * getReadyItems() needs at least three items with loaded thumbnails.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.network.FetchStatusTask;
import art.color.planet.paint.network.FetchStatusWithTokenTask;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.RecommendRequest;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.google.gson.Gson;
import com.calvara.app.base.util.KeyValueStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecommendFeed extends BaseFeed {
    /**
     * Shared by every feed and by refreshRecommend(), so at most one cache page request runs at a
     * time. It is cleared when the page is saved or the request fails.
     */
    private static FetchStatusTask pageRequest;
    /**
     * Only the latest waiting callback is kept, so a second caller replaces the first, and the
     * first then never runs.
     */
    private static Runnable pendingCallback;
    final String source;
    /**
     * Holds items in order. requestMore() stops at 2, fillFromCache() adds one per successful
     * pass, and getReadyItems() needs 3.
     */
    List<RecommendItem> items = new ArrayList<>();
    /**
     * Non-null while this feed's server request is running, which blocks duplicate requests.
     */
    FetchStatusWithTokenTask loader;
    RecommendRequest lastPage;
    /**
     * Counts follow-up requests made after a page gave fewer than 2 items; requestMore() gives up
     * at 3.
     */
    int attempts = 0;
    /**
     * Also serves as the liveness flag. release() sets it to null, and the main-thread steps,
     * loadLocalData() and fillFromCache() stop when they see that.
     */
    Runnable onFinished = new Runnable() {
        @Override
        public void run() {
            fillFromCache();
        }
    };

    public RecommendFeed(PaintViewModel viewModel, Activity activity, String source) {
        super(viewModel, activity);
        this.source = source;
    }

    /**
     * These four keys hold the cache paging state: the next request's offset and version code, how
     * many pages were stored, and the date they were fetched for.
     */
    private static int getRecommendOffset() {
        return KeyValueStore.getInstance().getInt("paint_expand_recommend_offset", 0);
    }

    private static int getRecommendPage() {
        return KeyValueStore.getInstance().getInt("paint_expand_recommend_page", 0);
    }

    private static String getRecommendQueryDate() {
        return KeyValueStore.getInstance().getString("paint_expand_recommend_query_date", "");
    }

    private static long getRecommendVersionCode() {
        return KeyValueStore.getInstance().getLong("paint_expand_recommend_version_code", 0);
    }

    /**
     * Merges one page of server results into the stored recommendation list on the disk thread,
     * then runs onDone on the main thread. For page 1 or lower, every stored row's page id is
     * first reset to 0. Rows with page id 0 or less and a show count of 0 or less are then
     * dropped. New paintings use their list position as order id. A painting already stored has
     * its data, order and page overwritten in place, so its show count is kept.
     */
    private static void saveRecommendPage(
            PaintRepository repository,
            int page,
            List<PaintItem> recommendPaints,
            Runnable onDone) {
        boolean firstPage = page <= 1;
        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<RecommendDataEntity> dataEntityList = repository.getRecommendations();
                if (firstPage) {
                    for (RecommendDataEntity entity : dataEntityList) {
                        entity.setPageId(0);
                    }
                }
                // Removing while indexing forward needs i-- so the element that shifts into slot i
                // is still checked.
                for (int i = 0; i < dataEntityList.size(); i++) {
                    RecommendDataEntity entity = dataEntityList.get(i);
                    if (entity.getPageId() <= 0 && entity.getShowCount() <= 0) {
                        dataEntityList.remove(i);
                        i--;
                    }
                }
                List<RecommendDataEntity> newDataList = new ArrayList<>();
                for (int i = 0; i < recommendPaints.size(); i++) {
                    PaintItem paint = recommendPaints.get(i);
                    RecommendDataEntity entity = new RecommendDataEntity();
                    entity.setItemId(paint.itemId);
                    entity.setItemData(new Gson().toJson(paint));
                    entity.setOrderId(i);
                    entity.setPageId(page);
                    newDataList.add(entity);
                }
                List<RecommendDataEntity> dataToAdd = new ArrayList<>();
                for (RecommendDataEntity entity : newDataList) {
                    boolean needInsert = true;
                    for (RecommendDataEntity data : dataEntityList) {
                        if (TextUtils.equals(data.getItemId(), entity.getItemId())) {
                            needInsert = false;
                            data.setItemId(entity.getItemId());
                            data.setItemData(entity.getItemData());
                            data.setOrderId(entity.getOrderId());
                            data.setPageId(entity.getPageId());
                            break;
                        }
                    }
                    if (needInsert) {
                        dataToAdd.add(entity);
                    }
                }
                dataEntityList.addAll(dataToAdd);
                repository.saveRecommendations(dataEntityList);
                if (onDone != null) {
                    OilApplication.getExecutors().mainThread().execute(onDone);
                }
            }
        });
    }

    /**
     * Adds one cached recommendation to items, or refills the cache first. With no stored pages it
     * goes straight to loadLocalData(), which fetches a page and then calls back here through
     * onFinished.
     */
    final void fillFromCache() {
        if (onFinished == null) {
            return;
        }
        int recommendPage = getRecommendPage();
        if (recommendPage <= 0) {
            loadLocalData();
        } else {
            Set<String> existItemIds = new HashSet<>();
            for (RecommendItem item : items) {
                String id = item.item.getItemId();
                if (id != null) {
                    existItemIds.add(id);
                }
            }
            final Set<String> exists = existItemIds;
            final String sourceCopy = source;
            OilApplication.getExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    PaintWorkItem result = null;
                    // Rows shown 3 or more times and last shown over 24 hours ago (86400000 ms)
                    // get their show count reset to 0 and are written back.
                    long dropLine = System.currentTimeMillis() - 86400000;
                    List<RecommendDataEntity> badRecommends = getViewModel().queryNewRecommendData();
                    for (RecommendDataEntity data : badRecommends) {
                        if (data.getShowCount() >= 3 && data.getLastShowTime() < dropLine) {
                            data.setShowCount(0);
                            getViewModel().insertOrReplace(data);
                        }
                    }
                    List<RecommendDataEntity> dataList = getViewModel().queryOrderedRecommendData();
                    // Takes the first row in query order that is not already in the feed, is not
                    // the source painting, and has no local progress above zero.
                    for (RecommendDataEntity data : dataList) {
                        boolean pickIt = false;
                        if (!exists.contains(data.getItemId()) && !TextUtils.equals(data.getItemId(), sourceCopy)) {
                            // 屏幕上没加载过
                            pickIt = true;
                        }
                        if (pickIt) {
                            PaintDataEntity existData = getViewModel().getPaintDataEntityFromDB(data.getItemId());
                            if (existData != null && existData.getProgress() > 0) {
                                pickIt = false;
                            }
                        }
                        if (pickIt) {
                            // 都是新的
                            PaintItem paint = new Gson().fromJson(data.getItemData(), PaintItem.class);
                            result = new PaintWorkItem(paint);
                            result.setImageSource(1);
                            result.setImageSourceItemId(source);
                            break;
                        }
                    }
                    PaintWorkItem foundItem = result;
                    OilApplication.getExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (onFinished == null) {
                                return;
                            }
                            // If the cache has nothing usable, another page is fetched, and its
                            // completion runs onFinished to retry this method. Once 3 pages are
                            // stored for the date, fetchRecommendPage() returns without calling
                            // back, which ends the retries.
                            if (foundItem == null) {
                                loadLocalData();
                            } else {
                                items.add(new RecommendItem(foundItem));
                                // Requests thumbnails for all held items, not only the one just
                                // added.
                                loadImages();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts one server request from the last page's version code and offset, or from 0 and 0 on
     * the first call. It does nothing after 3 follow-up attempts, while a request is running, or
     * once 2 items are held.
     */
    final void requestMore() {
        if (attempts >= 3) {
            return;
        }
        // 加载中
        if (loader != null) {
            return;
        }
        if (items.size() >= 2) {
            return;
        }

        long versionCode = 0;
        int offset = 0;
        final RecommendRequest lr = this.lastPage;
        if (lr != null) {
            versionCode = lr.versionCode;
            offset = lr.offset;
        }
        // The chain ends in RecommendAppendTask, which clears loader and either fills from the
        // cache or calls back here.
        loader = new FetchStatusWithTokenTask(source, versionCode, offset, new RecommendFetchCallback(this));
        loader.execute();
    }

    private void loadImages() {
        for (RecommendItem recommendItem : items) {
            loadImage(recommendItem);
        }
    }

    /**
     * Checking onFinished at callback time means a release() during the page fetch stops the
     * refill of a cleared feed.
     */
    private void loadLocalData() {
        fetchRecommendPage(getViewModel().getDataRepository(), new Runnable() {
            @Override
            public void run() {
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
    }

    /**
     * Keeps the cache paging state tied to one date. When the stored query date differs from
     * today, version code, offset and page are reset to 0. With the date unchanged, a call without
     * onDone does nothing. At most 3 pages are fetched per date. While a request is running, a
     * call only registers onDone. The date is written only after a page is saved, so after a
     * failed request the reset happens again.
     */
    private static void fetchRecommendPage(final PaintRepository repository, Runnable onDone) {
        if (!TextUtils.equals(UiUtils.currentDate(), getRecommendQueryDate())) {
            setRecommendVersionCode(0);
            setRecommendOffset(0);
            setRecommendPage(0);
        } else if (onDone == null) {
            return;
        }
        if (getRecommendPage() >= 3) {
            return;
        }
        if (onDone != null) {
            pendingCallback = onDone;
        }
        if (pageRequest != null) {
            return;
        }
        final String queryDate = UiUtils.currentDate();
        pageRequest = new FetchStatusTask(getRecommendVersionCode(), getRecommendOffset(),
                new ResultCallback<RecommendRequest>() {
                    @Override
                    public void onResult(boolean success, boolean fromRemote, RecommendRequest response) {
                        if (success && response != null) {
                            // Pages count from 1. For example, a stored page of 0 saves as page 1,
                            // which makes saveRecommendPage() reset the old rows' page ids.
                            final int page = getRecommendPage() + 1;
                            saveRecommendPage(repository, page, response.paintList, new Runnable() {
                                @Override
                                public void run() {
                                    // The paging state and the pageRequest slot are updated only
                                    // after the save finishes, so no new request starts before
                                    // this page is stored.
                                    updateQueryDate(queryDate);
                                    setRecommendVersionCode(response.versionCode);
                                    setRecommendOffset(response.offset);
                                    setRecommendPage(page);
                                    pageRequest = null;
                                    if (pendingCallback != null) {
                                        pendingCallback.run();
                                        pendingCallback = null;
                                    }
                                }
                            });
                        } else {
                            // On failure the waiting callback is dropped, so a feed waiting in
                            // loadLocalData() gets no further call from this request.
                            pageRequest = null;
                            pendingCallback = null;
                        }
                    }
                });
        pageRequest.execute();
    }

    private static void setRecommendOffset(int offset) {
        KeyValueStore.getInstance().putInt("paint_expand_recommend_offset", offset);
    }

    private static void setRecommendPage(int page) {
        KeyValueStore.getInstance().putInt("paint_expand_recommend_page", page);
    }

    private static void setRecommendQueryDate(String queryDate) {
        KeyValueStore.getInstance().putString("paint_expand_recommend_query_date", queryDate);
    }

    private static void setRecommendVersionCode(long versionCode) {
        KeyValueStore.getInstance().putLong("paint_expand_recommend_version_code", versionCode);
    }

    /**
     * Fetches a page only when the stored date differs from today. It passes no callback, so it
     * never replaces a waiting feed's callback.
     */
    public static void refreshRecommend(OilApplication application) {
        fetchRecommendPage(application.getPaintRepository(), null);
    }

    static void updateQueryDate(String queryDate) {
        RecommendFeed.setRecommendQueryDate(queryDate);
    }

    /**
     * Cancels only this feed's server request; the shared page request keeps running. Nulling
     * onFinished stops the pending asynchronous steps that check it.
     */
    @Override
    public void release() {
        super.release();
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        lastPage = null;
        if (items != null) {
            items.clear();
        }
        attempts = 0;
        onFinished = null;
    }

    @Override
    @Nullable
    public ArrayList<PaintWorkItem> getReadyItems() {
        // Needs at least 3 items, each with a loaded thumbnail. Any item without its image makes
        // the whole result null.
        if (items.size() < 3) {
            return null;
        }

        ArrayList<PaintWorkItem> readyItems = new ArrayList<>();
        for (RecommendItem recommendItem : items) {
            if (!recommendItem.imageReady) {
                return null;
            }
            readyItems.add(recommendItem.item);
        }
        return readyItems;
    }

    /**
     * Only starts server fetching; cache filling follows from the fetch chain.
     */
    @Override
    public void load() {
        requestMore();
    }
}
