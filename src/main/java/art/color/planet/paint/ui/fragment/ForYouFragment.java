/*
 * Shows the "for you" painting list: editor picks (while their query has not expired) come first,
 * then the for-you items, with a daily card placed near the top. The fragment asks ForYouViewModel
 * for local, new or older data, and each answer comes back through one of three LoadCallback
 * fields built in subscribeData. Each of these callbacks rebuilds the whole list through
 * buildShowItems and hands it to the base class's refresh methods. Changes to the daily-notify
 * data, and paint updates, trigger a full rebuild from local data, which is deferred to onResume
 * when the fragment is not resumed.
 */
package art.color.planet.paint.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.storage.EditorListLoader;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.adapter.ViewClickListener;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.ForYouViewModel;
import art.color.planet.paint.ui.viewmodel.MainViewModel;

import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForYouFragment extends PaintCategoryListFragment {

    /**
     * Latest non-empty editor-pick list from the main view model; it is copied in before each
     * local load so buildShowItems can prepend it.
     */
    private final List<PaintItem> editorItemList = new ArrayList<>();
    private ForYouViewModel forYouViewModel;
    /**
     * Created in subscribeData and cleared in onDestroyView; every load request passes one of
     * these so results land in the matching refresh path.
     */
    private ForYouViewModel.LoadCallback queryLocalDataListener;
    private ForYouViewModel.LoadCallback queryNewDataListener;
    private ForYouViewModel.LoadCallback queryMoreDataListener;

    /**
     * Editor picks go first with type "editor_choice", then the given items with "for_you". A
     * daily card is inserted only when the list is non-empty. Its index is spanCount * 2 - 1, or
     * the end of the list if that is shorter. With spanCount 2 it lands at index 3, the last cell
     * of the second row; with 2 items it goes at index 2.
     */
    private List<PaintCategoryListAdapter.ListItem> buildShowItems(List<PaintItem> itemList) {
        List<PaintWorkItem> paintWorkItems = new ArrayList<>();
        if (!EditorListLoader.isQueryExpired()) {
            paintWorkItems.addAll(0, toPaintWorkItems(editorItemList, "editor_choice"));
        }
        if (itemList != null && !itemList.isEmpty()) {
            paintWorkItems.addAll(toPaintWorkItems(itemList, "for_you"));
        }
        List<PaintCategoryListAdapter.ListItem> listItems = toListItems(paintWorkItems);
        DailyNotifyData dailyNotifyData = mainViewModel.getDailyNotifyLiveData().getValue();

        if (!listItems.isEmpty()) {
            dailyNotifyData = filterFinishedItem(dailyNotifyData);
            if(dailyNotifyData != null) {
                listItems.add(Math.min(listItems.size(), spanCount * 2 - 1), new PaintCategoryListAdapter.ListItem(PaintCategoryListAdapter.ItemType.TYPE_DAILYCARD, dailyNotifyData));
            }
        }
        return listItems;
    }

    /**
     * A null input yields an empty placeholder card only while no newest daily date has been
     * received yet, and null (no card) once one exists. Otherwise a copy is built keeping
     * updatedCount, with today's images that are not yet finished. The image list is left empty
     * unless the daily notify was loaded today.
     */
    private DailyNotifyData filterFinishedItem(DailyNotifyData dailyNotifyData) {
        if (dailyNotifyData == null) {
            if(TextUtils.isEmpty(DailyFragment.getResponseNewestDate())) {
                return new DailyNotifyData();
            }
            return null;
        }
        List<PaintItem> todayImages = new ArrayList<>();
        if(MainViewModel.didLoadDailyNotifyToday()) {
            for (PaintItem paintItem : dailyNotifyData.todayImages) {
                PaintDataEntity paintDataEntity = mainViewModel.getPaintDataEntity(paintItem.itemId);
                if (paintDataEntity != null && paintDataEntity.isFinished()) {
                    continue;
                }
                todayImages.add(paintItem);
            }
        }
        DailyNotifyData notifyData = new DailyNotifyData();
        notifyData.updatedCount = dailyNotifyData.updatedCount;
        notifyData.todayImages = todayImages;
        return notifyData;
    }


    public static ForYouFragment newInstance() {
        return new ForYouFragment();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Tapping the daily card switches the library pager to the daily page, records "listcard"
        // as the entrance, and logs an analytics event.
        adapter.setDailyCardClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                mainViewModel.switchLibraryPager(1);//daily 页面
                DailyFragment.DAILY_SHOW_ENTRANCE = "listcard";
                Analytics.logFlurryEvent("daily_listcard_click");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        forYouViewModel.onDestroyView();
        // Drops the callbacks, which touch this view's recycler and list, so no late result is
        // delivered through them after the view is gone.
        queryLocalDataListener = queryNewDataListener = queryMoreDataListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries out a rebuild that refreshPartPaintList postponed while the fragment was not
        // resumed; this runs before the view model's own resume check.
        if (needRebuildWholePaintData) {
            needRebuildWholePaintData = false;
            forYouViewModel.rebuildWholePaintData(queryLocalDataListener);
        }
        // When the view model's resume check returns true, a refresh is started to fetch new data.
        if (forYouViewModel.onResume()) {
            recyclerView.refresh(true);
        }
        mainViewModel.onForYouResume();
    }

    @Override
    protected void queryLocalData() {
        // While the editor query is still valid, the local load waits for the editor list. It
        // reruns on every later non-empty emission for as long as the view lives. Empty or null
        // emissions are ignored.
        if (!EditorListLoader.isQueryExpired()) {
            mainViewModel.getEditorsRequestLiveData().observe(getViewLifecycleOwner(), new Observer<List<PaintItem>>() {
                @Override
                public void onChanged(List<PaintItem> paintItems) {
                    if (paintItems != null && paintItems.size() > 0) {
                        editorItemList.clear();
                        editorItemList.addAll(paintItems);
                        forYouViewModel.loadLocalData(queryLocalDataListener);
                    }
                }
            });
        } else {
            forYouViewModel.loadLocalData(queryLocalDataListener);
        }
    }

    @Override
    protected void queryMoreData() {
        forYouViewModel.loadMoreData(queryMoreDataListener);
    }

    @Override
    protected void queryNewData() {
        forYouViewModel.loadNewData(queryNewDataListener);
    }

    @Override
    protected void refreshPartPaintList(@NonNull Map<String, PaintDataEntity> updatedItemMap) {
        // The updated map itself is not consulted; any change causes a full rebuild from local
        // data, done now if resumed, otherwise flagged for onResume.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            forYouViewModel.rebuildWholePaintData(queryLocalDataListener);
        } else {
            needRebuildWholePaintData = true;
        }
    }

    @Override
    protected void subscribeData() {
        super.subscribeData();
        // The view model is scoped to this fragment, so it outlives view recreation; the callbacks
        // below are rebuilt each time.
        forYouViewModel = new ViewModelProvider(this, new BaseViewModel.Factory(requireActivity().getApplication())).get(ForYouViewModel.class);
        queryLocalDataListener = new ForYouViewModel.LoadCallback() {
            @Override
            public void onResult(ForYouViewModel.LoadResult loadResult, List<PaintItem> resultItemList, boolean hasMore) {
                refreshViewAfterLoadLocalData(loadResult.isSuccess(), buildShowItems(resultItemList));
                // After showing local data, starts a refresh when the view model reports that new
                // data should be fetched automatically.
                if (forYouViewModel.needAutoQueryNewData()) {
                    recyclerView.refresh(true);
                }
            }
        };
        queryNewDataListener = new ForYouViewModel.LoadCallback() {
            @Override
            public void onResult(ForYouViewModel.LoadResult loadResult, List<PaintItem> resultItemList, boolean hasMore) {
                // Passes 0 as the count argument, unlike the channel list, which forwards the
                // request count.
                refreshViewAfterQueryNewData(loadResult.isSuccess(), 0, buildShowItems(resultItemList), hasMore);
            }
        };
        queryMoreDataListener = new ForYouViewModel.LoadCallback() {
            @Override
            public void onResult(ForYouViewModel.LoadResult loadResult, List<PaintItem> resultItemList, boolean hasMore) {
                refreshViewAfterQueryMoreData(loadResult.isSuccess(), buildShowItems(resultItemList), hasMore);
            }
        };
        // Any change to the daily-notify data rebuilds the list so the daily card reflects it.
        mainViewModel.getDailyNotifyLiveData().observe(getViewLifecycleOwner(), new Observer<DailyNotifyData>() {
            @Override
            public void onChanged(DailyNotifyData dailyNotifyData) {
                forYouViewModel.rebuildWholePaintData(queryLocalDataListener);
            }
        });
    }

    @Override
    protected PaintWorkItem toPaintWorkItem(PaintItem paintItem, boolean needExtendGrid, String type) {
        PaintWorkItem paintWorkItem = super.toPaintWorkItem(paintItem, needExtendGrid, type);
        // super may return null, so the null check comes first; only editor-pick items get image
        // source 3.
        if (paintWorkItem != null && "editor_choice".equals(type)) {
            paintWorkItem.setImageSource(3);
        }
        return paintWorkItem;
    }
}
