/*
 * Builds the recommendation list shown for one image. load() asks the server for similar items
 * until two are held, and loadMoreExpand() adds one item taken from a locally stored expand list.
 * That expand list is shared by the whole app: the static queryExpandRecommend fetches it page by
 * page, at most three pages a day, and keeps version, offset, page and date in preferences.
 * insertDataToDB merges each page into the recommend table. Database work runs on the disk
 * executor and results return on the main thread, where the instance list is changed.
 * getRecommendData hands out items only once at least three are held and every thumbnail has
 * loaded.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.RecommendDataEntity;
import art.color.planet.paint.repository.DataRepository;
import art.color.planet.paint.request.RecommendExpandConnection;
import art.color.planet.paint.request.RecommendSimilarConnection;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageRecommendDataCreator extends RecommendDataCreator {

    /**
     * Similar-items request in flight. While it is non-null a second request is blocked; the
     * callback or clear() sets it back to null.
     */
    RecommendSimilarConnection recommendSimilarConnection;
    final String itemId;
    /**
     * Paging values passed to the next similar request; when this is null the request starts at
     * version 0, offset 0.
     */
    RecommendRequestData responseData;
    /**
     * Items collected for this image, added only on the main thread in the shown code;
     * getRecommendData returns them in insertion order.
     */
    List<RecommendDataCreator.PaintWorkItemWithThumbState> paintWorkItemWithThumbStateList = new ArrayList<>();
    int currentPage = 0;

    /**
     * Preference keys for the expand list's paging state. They are static, so every creator and
     * updateExpandRecommendData share one state.
     */
    private static final String PREF_EXPAND_RECOMMEND_OFFSET = "paint_expand_recommend_offset";
    private static final String PREF_EXPAND_RECOMMEND_PAGE = "paint_expand_recommend_page";
    private static final String PREF_EXPAND_RECOMMEND_VERSION_CODE = "paint_expand_recommend_version_code";
    private static final String PREF_EXPAND_RECOMMEND_LIST_QUERY_DATE = "paint_expand_recommend_query_date";
    /**
     * At most one expand request runs app-wide; a non-null value makes later callers wait for it
     * instead of starting another.
     */
    private static RecommendExpandConnection expandConnection;
    /**
     * Finish runnable of the most recent caller; it runs once when the in-flight request's data
     * has been stored, then is cleared.
     */
    private static Runnable queryAndInsertExpandRecommendFinishRunnable;

    /**
     * Restarts loadMoreExpand after a new expand page is stored; clear() nulls it, and the async
     * callbacks read null as this creator being cleared.
     */
    Runnable queryExpandRecommendFinishRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreExpand();
        }
    };

    public ImageRecommendDataCreator(PaintViewModel paintViewModel,
                                     Activity activity,
                                     String itemId) {
        super(paintViewModel, activity);
        this.itemId = itemId;
    }

    private static int getOffset() {
        return GVPreferenceHelper.getDefault().getInt(PREF_EXPAND_RECOMMEND_OFFSET, 0);
    }

    private static int getPage() {
        return GVPreferenceHelper.getDefault().getInt(PREF_EXPAND_RECOMMEND_PAGE, 0);
    }

    private static String getQueryDate() {
        return GVPreferenceHelper.getDefault().getString(PREF_EXPAND_RECOMMEND_LIST_QUERY_DATE, "");
    }

    private static long getVersionCode() {
        return GVPreferenceHelper.getDefault().getLong(PREF_EXPAND_RECOMMEND_VERSION_CODE, 0L);
    }

    private static void insertDataToDB(DataRepository dataRepository,
                                       int page,
                                       List<PaintItem> paintItemList,
                                       Runnable finishRunnable) {
        // A first page begins a fresh list, so old page numbers are reset before merging; later
        // pages keep them.
        final boolean shouldClearShowingCount = page <= 1;
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the disk thread. Example for page 1: old A (page 2, never shown) and B
                // (page 1, shown twice) both drop to page 0; A is removed and B kept; new items B
                // and C then update B to order 0, page 1 and append C with order 1.
                List<RecommendDataEntity> oldRecommendData = dataRepository.queryAllRecommendData();
                // 先重置所有数据的页数
                if (shouldClearShowingCount) {
                    for (RecommendDataEntity old : oldRecommendData) {
                        old.setPageId(0);
                    }
                }
                // 如果页数为0，但是显示过的，不应该覆盖掉
                for (int i = 0; i < oldRecommendData.size(); i++) {
                    RecommendDataEntity old = oldRecommendData.get(i);
                    // Entries outside every page that were never shown are dropped; shown ones
                    // stay so their show counts survive.
                    if (old.getPageId() > 0 || old.getShowCount() > 0) {
                        continue;
                    }
                    // Stepping i back after a removal keeps the following entry from being
                    // skipped.
                    oldRecommendData.remove(i);
                    i--;
                }
                List<RecommendDataEntity> newRecommendDataEntities = new ArrayList<>();
                for (int i = 0; i < paintItemList.size(); i++) {
                    PaintItem paintItem = paintItemList.get(i);
                    RecommendDataEntity recommendDataEntity = new RecommendDataEntity();
                    recommendDataEntity.setItemId(paintItem.itemId);
                    recommendDataEntity.setItemData(new Gson().toJson(paintItem));
                    recommendDataEntity.setOrderId(i);
                    recommendDataEntity.setPageId(page);
                    newRecommendDataEntities.add(recommendDataEntity);
                }

                // 老数据中有相同的，需要更新
                List<RecommendDataEntity> updateEntities = new ArrayList<>();
                for (RecommendDataEntity newEntity : newRecommendDataEntities) {
                    boolean isNewEntity = true;
                    for (RecommendDataEntity oldEntity: oldRecommendData) {
                        if (!TextUtils.equals(oldEntity.getItemId(), newEntity.getItemId())) {
                            continue;
                        }
                        // The stored entry is overwritten in place, so fields not set here, such
                        // as show count and last show time, are kept.
                        oldEntity.setItemId(newEntity.getItemId());
                        oldEntity.setItemData(newEntity.getItemData());
                        oldEntity.setOrderId(newEntity.getOrderId());
                        oldEntity.setPageId(newEntity.getPageId());
                        isNewEntity = false;
                        break;
                    }
                    if (isNewEntity) {
                        updateEntities.add(newEntity);
                    }
                }
                // Only items with no stored match are appended, and the merged list goes to
                // resetRecommendData in one call.
                oldRecommendData.addAll(updateEntities);
                dataRepository.resetRecommendData(oldRecommendData);
                if (finishRunnable != null) {
                    // The finish runnable runs on the main thread after the write.
                    OilApplication.getAppExecutors().mainThread().execute(finishRunnable);
                }
            }
        });
    }

    final void loadMoreExpand() {
        // Returns once clear() has run.
        if (queryExpandRecommendFinishRunnable == null) {
            return;
        }
        // With no page stored, it fetches one first; that fetch's finish runnable calls back into
        // this method.
        if (getPage() <= 0) {
            queryExpandRecommend();
            return;
        }
        // Ids already held are collected here on the main thread, before the work moves to disk,
        // so one image is not recommended twice.
        Set<String> excludeIds = new HashSet<>();
        for (RecommendDataCreator.PaintWorkItemWithThumbState excludeItem : paintWorkItemWithThumbStateList) {
            String excludeItemId = excludeItem.paintWorkItem.getItemId();
            if (excludeItemId != null) {
                excludeIds.add(excludeItemId);
            }
        }
        final String currentItemId = itemId;
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long oneDay = 1000L * 60L * 60L * 24L;
                List<RecommendDataEntity> recommendDataEntities = getPaintViewModel().queryNewRecommendData();
                for (RecommendDataEntity recommendDataEntity : recommendDataEntities) {
                    // Entries shown three or more times whose last show is over a day old
                    // (86,400,000 ms) get their show count reset to 0 and are written back.
                    if (recommendDataEntity.getShowCount() >= 3 &&
                            recommendDataEntity.getLastShowTime() < currentTime - oneDay) {
                        recommendDataEntity.setShowCount(0);
                        getPaintViewModel().insertOrReplace(recommendDataEntity);
                    }
                }
                PaintWorkItem paintWorkItem = null;
                // Takes the first entry, in the order the query returns, that is not already held,
                // is not the image being viewed and has no paint progress above 0.
                List<RecommendDataEntity> allExpandRecommendData = getPaintViewModel().queryOrderedRecommendData();
                for (RecommendDataEntity item : allExpandRecommendData) {
                    boolean isValid = !excludeIds.contains(item.getItemId());
                    if (isValid && TextUtils.equals(item.getItemId(), currentItemId)) {
                        isValid = false;
                    }
                    if (isValid) {
                        PaintDataEntity paintDataEntity = getPaintViewModel()
                                .getPaintDataEntityFromDB(item.getItemId());
                        if (paintDataEntity != null && paintDataEntity.getProgress() > 0) {
                            isValid = false; // 已被绘制
                        }
                    }
                    if (!isValid) {
                        continue;
                    }
                    paintWorkItem = new PaintWorkItem(new Gson()
                            .fromJson(item.getItemData(), PaintItem.class));
                    // Source 1 marks items from the expand list; similar items use 2.
                    paintWorkItem.setImageSource(1);
                    paintWorkItem.setImageSourceItemId(itemId);
                    break;
                }
                PaintWorkItem finalPaintWorkItem = paintWorkItem;
                OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This is null after clear(), so a cleared creator takes no result.
                        if (queryExpandRecommendFinishRunnable == null) {
                            return;
                        }
                        // With no usable entry it fetches the next page, and storing that page
                        // runs this method again. Once three pages are stored for the day, or a
                        // fetch fails, no callback comes and the chain ends.
                        if (finalPaintWorkItem == null) {
                            queryExpandRecommend();
                        } else {
                            paintWorkItemWithThumbStateList.add(
                                    new RecommendDataCreator.PaintWorkItemWithThumbState(finalPaintWorkItem));
                            // Preloads every held thumbnail, not only the new one, because
                            // getRecommendData waits for all of them.
                            preloadItemThumb();
                        }
                    }
                });
            }
        });
    }

    final void loadMoreSimilar() {
        // Similar requests stop at a page count of three, while a request is in flight, or once
        // two items are held.
        if (currentPage >= 3) {
            return;
        }
        if (recommendSimilarConnection != null) return;
        if (paintWorkItemWithThumbStateList.size() >= 2) {
            return;
        }
        long versionCode = 0;
        int offset = 0;
        if (responseData != null) {
            versionCode = responseData.versionCode;
            offset = responseData.offset;
        }
        recommendSimilarConnection = new RecommendSimilarConnection(itemId, versionCode,
                offset, new SimilarFetchCallback(this));
        // The callback gets this creator and, after adding items, calls back here for more.
        recommendSimilarConnection.start();
    }

    private void preloadItemThumb() {
        for (RecommendDataCreator.PaintWorkItemWithThumbState item : paintWorkItemWithThumbStateList) {
            preloadThumb(item);
        }
    }

    /**
     * Wraps the field in a runnable that reads it only when run, so a creator cleared before the
     * shared fetch ends does nothing.
     */
    private void queryExpandRecommend() {
        DataRepository dataRepository = getPaintViewModel().getDataRepository();
        queryExpandRecommend(dataRepository, new Runnable() {
            @Override
            public void run() {
                if (queryExpandRecommendFinishRunnable != null) {
                    queryExpandRecommendFinishRunnable.run();
                }
            }
        });
    }

    private static void setOffset(int offset) {
        GVPreferenceHelper.getDefault().putInt(PREF_EXPAND_RECOMMEND_OFFSET, offset);
    }

    private static void setPage(int page) {
        GVPreferenceHelper.getDefault().putInt(PREF_EXPAND_RECOMMEND_PAGE, page);
    }

    private static void setQueryDate(String date) {
        GVPreferenceHelper.getDefault().putString(PREF_EXPAND_RECOMMEND_LIST_QUERY_DATE, date);
    }

    private static void setVersionCode(long versionCode) {
        GVPreferenceHelper.getDefault().putLong(PREF_EXPAND_RECOMMEND_VERSION_CODE, versionCode);
    }

    /**
     * App-level refresh. Having no finish runnable, it fetches only when the stored query date is
     * not today's date.
     */
    public static void updateExpandRecommendData(OilApplication application) {
        DataRepository dataRepository = application.getRepository();
        queryExpandRecommend(dataRepository, null);
    }

    @Override
    public void clear() {
        super.clear();
        if (recommendSimilarConnection != null) {
            recommendSimilarConnection.cancel();
            recommendSimilarConnection = null;
        }
        responseData = null;
        if (paintWorkItemWithThumbStateList != null) {
            paintWorkItemWithThumbStateList.clear();
        }
        currentPage = 0;
        queryExpandRecommendFinishRunnable = null;
    }

    @Nullable
    @Override
    public ArrayList<PaintWorkItem> getRecommendData() {
        // Needs at least three items, for example two similar items plus one expand item. It
        // returns null until every thumbnail has loaded.
        if (paintWorkItemWithThumbStateList.size() < 3) {
            return null;
        }
        ArrayList<PaintWorkItem> result = new ArrayList<>();
        for (RecommendDataCreator.PaintWorkItemWithThumbState item : paintWorkItemWithThumbStateList) {
            if (!item.isLoaded) {
                return null;
            }
            result.add(item.paintWorkItem);
        }
        return result;
    }

    @Override
    public void load() {
        loadMoreSimilar();
    }

    private static void queryExpandRecommend(DataRepository dataRepository, Runnable finishRunnable) {
        // A new day resets version, offset and page so paging starts over. On the same day, a call
        // without a runnable has nothing to wait for and returns.
        if (!TextUtils.equals(Utils.getCurrentDate(), getQueryDate())) {
            setVersionCode(0);
            setOffset(0);
            setPage(0);
        } else if (finishRunnable == null) {
            return;
        }
        // At most three pages are fetched per day.
        if (getPage() >= 3) {
            return;
        }
        // The latest caller's runnable replaces any earlier one, and an in-flight request runs it
        // on completion instead of a second request starting.
        if (finishRunnable != null) {
            queryAndInsertExpandRecommendFinishRunnable = finishRunnable;
        }
        if (expandConnection != null) {
            return;
        }
        // Captured when the request starts, so the stored date is the day the fetch began.
        final String today = Utils.getCurrentDate();
        expandConnection = new RecommendExpandConnection(getVersionCode(),
                getOffset(), new FetchCallback<RecommendRequestData>() {
            @Override
            public void finish(boolean isSuc, boolean loadFromCache, RecommendRequestData data) {
                // On failure nothing is stored and the waiting runnable is dropped without
                // running, so a later call retries with the same paging state.
                if (!isSuc || data == null) {
                    expandConnection = null;
                    queryAndInsertExpandRecommendFinishRunnable = null;
                    return;
                }
                // Example: page 0 stored after a reset gives nextPage 1, which also makes
                // insertDataToDB clear old page numbers.
                final int nextPage = getPage() + 1;
                insertDataToDB(dataRepository, nextPage, data.paintList, new Runnable() {
                    @Override
                    public void run() {
                        // Paging state is saved only after the rows are written, on the main
                        // thread; the waiting runnable then runs once and is cleared.
                        setQueryDate(today);
                        setVersionCode(data.versionCode);
                        setOffset(data.offset);
                        setPage(nextPage);
                        expandConnection = null;
                        if (queryAndInsertExpandRecommendFinishRunnable != null) {
                            queryAndInsertExpandRecommendFinishRunnable.run();
                            queryAndInsertExpandRecommendFinishRunnable = null;
                        }
                    }
                });
            }
        });
        expandConnection.start();
    }
}
