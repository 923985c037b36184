/*
 * Base fragment that shows paint items in a pull-to-refresh grid and leaves fetching to subclasses
 * through queryLocalData, queryNewData, queryMoreData and refreshPartPaintList. onCreateView
 * builds the RecyclerView, adapter and image preloader. onViewCreated then subscribes to the
 * activity-scoped MainViewModel and loads local data. Subclasses report each result through the
 * refreshViewAfter* methods, which all end in refreshListView replacing the adapter's list. In
 * parallel, scroll and image-ready events feed a one-second visibility check that logs a SHOW
 * action at most once per item id; item clicks log through the same shared id set.
 */
package art.color.planet.paint.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.ui.BaseFragment;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.adapter.ItemClickListener;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.refreshrecyclerview.AppBarStateChangeListener;
import art.color.planet.paint.ui.view.refreshrecyclerview.RefreshRecyclerView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MainViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.NetworkUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.core.Logger2;

/**
 * Subclasses must implement the three query methods and refreshPartPaintList, and pass their
 * results to the matching refreshViewAfter* method so the refresh and load-more states of the list
 * are settled.
 */
public abstract class PaintCategoryListFragment extends BaseFragment {

    /**
     * onActivityResult treats a result code of this value plus 100, that is 200, as a download
     * failure.
     */
    private static final int START_PAINT_ACTIVITY_REQUEST_CODE = 100;

    private GridLayoutManager layoutManager;
    protected RefreshRecyclerView recyclerView;
    protected PaintCategoryListAdapter adapter;
    /**
     * Built in initRecyclerView and attached as a scroll listener only while enablePreload is
     * true.
     */
    private RecyclerViewPreloader<PaintCategoryListAdapter.ListItem> preloader;
    /**
     * May be toggled before the view exists; initRecyclerView reads it to decide whether to attach
     * the preloader at creation.
     */
    private boolean enablePreload = false;
    protected MainViewModel mainViewModel;
    /**
     * Snapshot of the colored-pictures setting, compared in onResume to detect a change made
     * elsewhere.
     */
    private boolean showColoredPics;
    private Handler behaviorHandler;

    protected int spanCount;
    /**
     * Set to true by onResume when the colored setting changed; this class never sets it back, so
     * subclasses are expected to read and clear it.
     */
    protected boolean needRebuildWholePaintData = false;
    /**
     * Ids whose delayed visibility check is still pending, so one item never has two checks queued
     * at once.
     */
    private final Map<String, PaintWorkItem> waitBehaviorShowedMap = new HashMap<>();
    /**
     * Ids already logged as shown; it is never cleared here, so each id is logged at most once per
     * fragment instance, even across view recreation.
     */
    private final Set<String> behaviorShowedItemSet = new HashSet<>();
    /**
     * Guards against launching the paint screen twice from fast repeated clicks; cleared in
     * onResume.
     */
    private boolean isPainting = false;

    {
        showColoredPics = UiUtils.isColoredEnabled();
    }

    public PaintCategoryListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach so the value is ready when onCreateView builds the GridLayoutManager.
        spanCount = getResources().getInteger(R.integer.paint_list_span_count);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        behaviorHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending visibility checks so none runs against a destroyed view, and clears the
        // pending map so a new view can queue checks again.
        behaviorHandler.removeCallbacksAndMessages(null);
        waitBehaviorShowedMap.clear();
        if (this.adapter != null) {
            this.adapter.whenViewDestory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen re-enables item clicks that start painting.
        isPainting = false;
        // If the setting flipped while away, take the new value and flag a full rebuild, since
        // toPaintWorkItems hides completed images only while it is off.
        if (showColoredPics != UiUtils.isColoredEnabled()) {
            showColoredPics = UiUtils.isColoredEnabled();
            needRebuildWholePaintData = true;
        }
    }

    public void disablePreload() {
        this.enablePreload = false;

        // Both may still be null if called before the view is created; the flag alone then takes
        // effect in initRecyclerView.
        if (this.recyclerView != null && this.preloader != null) {
            this.recyclerView.removeOnScrollListener(this.preloader);
        }
    }

    public void enablePreload() {
        this.enablePreload = true;

        if (this.recyclerView != null && this.preloader != null) {
            this.recyclerView.addOnScrollListener(this.preloader);
        }
    }

    protected void initView(View view) {
        this.initRecyclerView(view);
    }

    protected abstract void queryLocalData();

    protected abstract void queryNewData();

    protected abstract void queryMoreData();

    private void initRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.rl_content);

        layoutManager = new GridLayoutManager(getContext(), spanCount);
        // Title, new-image-count and request-fail rows span the full width; every other row takes
        // one cell. With spanCount 3, a title fills a row and paint items sit three per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = adapter.getItemViewType(position);
                if (itemType == PaintCategoryListAdapter.ItemType.TYPE_TITLE.ordinal()
                        || itemType == PaintCategoryListAdapter.ItemType.TYPE_NEW_IMAGE_COUNT.ordinal()
                        || itemType == PaintCategoryListAdapter.ItemType.TYPE_REQUEST_FAIL.ordinal()) {
                    return spanCount;
                }
                return 1;
            }
        });

        ViewPreloadSizeProvider<PaintCategoryListAdapter.ListItem> sizeProvider = new ViewPreloadSizeProvider<>();
        adapter = new PaintCategoryListAdapter(this, sizeProvider);

        // Preloads images for up to six items ahead of the scroll position.
        preloader = new RecyclerViewPreloader<>(
                GlideHelper.withFragment(this),
                adapter,
                sizeProvider,
                6);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, PaintWorkItem item) {
                // Completed items open the preview screen; unfinished ones open the paint screen
                // through startPaintActivity.
                if (item.isCompleted()) {
                    OilPreviewActivity.startPreviewActivity(getActivity(), item, "from_list");
                } else {
                    startPaintActivity(getActivity(), item);
                }
            }
        });

        if (enablePreload) {
            recyclerView.addOnScrollListener(preloader);
        }

        adapter.setResourceReadyListener(new PaintCategoryListAdapter.ResourceReadyListener() {
            @Override
            public void onResourceReady(View view, int position) {
                // An item whose image just loaded may now count as seen, so it gets a visibility
                // check, but only while the view exists.
                if (isViewCreated) {
                    postBehaviorShow(position);
                }
            }
        });

        adapter.setRequestFailClickListener(new PaintCategoryListAdapter.RequestFailClickListener() {
            @Override
            public void onRequestFailClick() {
                if (isViewCreated) {
                    // Offline: show a toast and keep the failure row so the user can retry later.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
                        return;
                    }
                    // Hides the failure row before refresh(true), which leads to onRefresh and so
                    // to queryNewData.
                    adapter.showOrHiddenNetUnstableItem(false);
                    if (recyclerView != null) {
                        recyclerView.refresh(true);
                    }
                }
            }
        });
        int divideSpace = getResources().getDimensionPixelSize(R.dimen.paint_list_item_interval);
        recyclerView.addItemDecoration(new PaintCategoryListAdapter.CategoryItemDecoration(
                divideSpace, divideSpace, divideSpace, divideSpace));
        // After each scroll, every completely visible and enabled item view gets a visibility
        // check; duplicates are filtered inside postBehaviorShow.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    View view = layoutManager.findViewByPosition(i);
                    if (view == null || !view.isEnabled()) {
                        continue;
                    }
                    postBehaviorShow(i);
                }

            }
        });
        // Pull-to-refresh maps to queryNewData and reaching the end maps to queryMoreData; results
        // return through the refreshViewAfter* methods.
        this.recyclerView.setLoadingListener(new RefreshRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                queryNewData();
            }

            @Override
            public void onLoadMore() {
                queryMoreData();
            }
        });
    }

    private boolean isBehaviorShowedItemSetContain(@NonNull String itemId) {
        return behaviorShowedItemSet.contains(itemId);
    }

    private boolean isPostBehaviorShowedItemSetContain(@NonNull String itemId) {
        return waitBehaviorShowedMap.containsKey(itemId);
    }

    // Logs a SHOW action for a paint item once it is still completely visible after one second.
    private void postBehaviorShow(int position) {
        // Only paint rows holding a PaintWorkItem with a non-empty id are tracked; titles, headers
        // and failure rows are ignored.
        PaintCategoryListAdapter.ListItem item = adapter.getItemByPosition(position);
        if (item == null
                || !PaintCategoryListAdapter.ItemType.TYPE_PAINT.equals(item.getType())
                || item.getData() == null
                || !(item.getData() instanceof PaintWorkItem)) {
            return;
        }
        PaintWorkItem paintWorkItem = (PaintWorkItem) item.getData();
        String itemId = paintWorkItem.getItemId();
        if (TextUtils.isEmpty(itemId) || isBehaviorShowedItemSetContain(itemId)) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // Partly visible items do not start a check.
        if (position < firstVisibleItemPosition
                || position > lastVisibleItemPosition) {
            return;
        }
        if (isPostBehaviorShowedItemSetContain(itemId)) {
            return;
        }
        // Recorded as pending before posting so scroll events during the next second do not queue
        // the same id again.
        waitBehaviorShowedMap.put(itemId, paintWorkItem);
        behaviorHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removed from pending first, so if the item has scrolled away the id can be
                    // queued again on a later scroll.
                    PaintWorkItem workItem = waitBehaviorShowedMap.remove(itemId);
                    if (!isViewCreated) {
                        return;
                    }
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Visibility is checked again after the delay; add returns false when the
                    // click path already logged this id, which prevents a second log.
                    if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition
                            && behaviorShowedItemSet.add(itemId)) {
                        mainViewModel.addSHOWActionLog(workItem);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }, 1000);
    }

    private void startPaintActivity(Context ctx, PaintWorkItem item) {
        if (isPainting) {
            return;
        }
        // Logs the start event and sets isPainting before launching, so a second click that
        // arrives before onResume returns at once.
        PaintActivity.logEventToFlurry("from_list", item, "pic_begin");
        isPainting = true;
        Intent intent = new Intent(ctx, PaintActivity.class);
        intent.putExtra("data_item", item);
        intent.putExtra("source", "from_list");
        ActivityUtils.startActivityForResult(this, intent, START_PAINT_ACTIVITY_REQUEST_CODE);
        String itemId = item.getItemId();
        // A click counts as a SHOW when the visibility timer has not logged this id yet. The id is
        // added to behaviorShowedItemSet here.
        if (!TextUtils.isEmpty(itemId) && behaviorShowedItemSet.add(itemId)) {
            mainViewModel.addSHOWActionLog(item);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing first ensures mainViewModel is set before queryLocalData, since
        // toPaintWorkItem reads from it.
        subscribeData();
        queryLocalData();
    }

    protected void subscribeData() {
        // Scoped to the activity, so this fragment shares one MainViewModel instance with the
        // activity's other fragments.
        mainViewModel = new ViewModelProvider(requireActivity(),
                new BaseViewModel.Factory(requireActivity().getApplication()))
                .get(MainViewModel.class);
        mainViewModel.getPaintRefreshLiveData()
                .observe(getViewLifecycleOwner(), new Observer<Map<String, PaintDataEntity>>() {
                    @Override
                    public void onChanged(Map<String, PaintDataEntity> entities) {
                        // Empty updates are skipped, and the map is copied so the subclass gets
                        // its own instance rather than the LiveData's value.
                        if (isViewCreated && !entities.isEmpty()) {
                            final Map<String, PaintDataEntity> updateList = new HashMap<>(entities);
                            refreshPartPaintList(updateList);
                        }
                    }
                });
    }

    protected abstract void refreshPartPaintList(@NonNull Map<String, PaintDataEntity> updateMap);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_PAINT_ACTIVITY_REQUEST_CODE
                && resultCode == START_PAINT_ACTIVITY_REQUEST_CODE + 100) {
            ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
        }
    }

    /**
     * Local data never carries a new-image header; a failed or empty load leaves the list and its
     * refresh state untouched.
     */
    protected void refreshViewAfterLoadLocalData(boolean isSuccess, List<PaintCategoryListAdapter.ListItem> data) {
        Logger2.log("refresh local data : success=%s itemsize=%s", isSuccess,
                data == null ? "null" : data.size());
        if (!isSuccess || data == null || data.size() <= 0) {
            return;
        }
        refreshListView(isSuccess, data, 0);
    }

    /**
     * On success the refresh spinner ends and the no-more state is set even when data is empty, in
     * which case the shown list is kept. On failure the list is reset and the network-failure row
     * is shown.
     */
    protected void refreshViewAfterQueryNewData(boolean isSuccess, int newImageSize,
                                                List<PaintCategoryListAdapter.ListItem> data, boolean isNoMore) {
        Logger2.log("refresh new data : success=%s, newCount=%s,isNoMore=%s",
                isSuccess, newImageSize, isNoMore);
        if (isSuccess) {
            if (recyclerView != null) {
                recyclerView.refreshComplete();
                recyclerView.setNoMore(isNoMore);
            }
            if (data == null || data.size() <= 0) {
                return;
            }
            refreshListView(isSuccess, data, newImageSize);
        } else {
            if (recyclerView != null) {
                recyclerView.reset();
            }
            adapter.showOrHiddenNetUnstableItem(true);
        }
    }

    /**
     * An empty success marks the end of the list; a failure shows a toast and leaves load-more
     * enabled so the user can retry by scrolling.
     */
    protected void refreshViewAfterQueryMoreData(boolean isSuccess, List<PaintCategoryListAdapter.ListItem> data, boolean isNoMore) {
        Logger2.log("refresh more data : success=%s, isNoMore=%s", isSuccess, isNoMore);
        if (isSuccess) {
            if (data == null || data.size() <= 0) {
                if (recyclerView != null) {
                    recyclerView.setNoMore(true);
                }
                return;
            }
            refreshListView(isSuccess, data, 0);
            if (recyclerView != null) {
                recyclerView.setNoMore(isNoMore);
            }
        } else {
            ToastHelper.showResId(R.string.gvessel_channel_list_load_more_error_toast);
            if (recyclerView != null) {
                recyclerView.setNoMore(false);
            }
        }
    }

    /**
     * Mutates the caller's list by inserting the header at index 0, then replaces the whole
     * adapter list. For example, newImageSize 5 puts a count row showing 5 above the paint items.
     */
    protected void refreshListView(boolean isSuccess, @NonNull List<PaintCategoryListAdapter.ListItem> data, int newImageSize) {
        if (isSuccess) {
            if (newImageSize > 0) {
                data.add(0, new PaintCategoryListAdapter.ListItem(PaintCategoryListAdapter.ItemType.TYPE_NEW_IMAGE_COUNT, newImageSize));
            }
            adapter.resetShowingList(data);
        } else {
            adapter.showOrHiddenNetUnstableItem(true);
        }
    }

    @Nullable
    protected PaintWorkItem toPaintWorkItem(PaintItem item, boolean hideCompletedImage, String source) {
        if (item == null) {
            return null;
        }
        PaintWorkItem paintWorkItem = new PaintWorkItem(item);
        PaintDataEntity paintDataEntity = this.mainViewModel.getPaintDataEntity(paintWorkItem.getItemId());
        paintWorkItem.fillFrom(paintDataEntity);
        if (hideCompletedImage && paintWorkItem.isCompleted()) {
            return null;
        }
        paintWorkItem.setSource(source);
        return paintWorkItem;
    }

    @NonNull
    protected List<PaintWorkItem> toPaintWorkItems(List<PaintItem> listData, String source) {
        List<PaintWorkItem> returnVal = new ArrayList<>();
        if (listData == null || listData.isEmpty()) {
            return returnVal;
        }
        // The setting is read once per batch, so every item in one conversion is filtered the same
        // way.
        boolean hideCompletedImage = !UiUtils.isColoredEnabled();
        for (PaintItem item : listData) {
            PaintWorkItem paintWorkItem = toPaintWorkItem(item, hideCompletedImage, source);
            if (paintWorkItem != null) {
                returnVal.add(paintWorkItem);
            }

        }
        return returnVal;
    }

    @NonNull
    protected static List<PaintCategoryListAdapter.ListItem> toListItems(List<PaintWorkItem> paintItems) {
        List<PaintCategoryListAdapter.ListItem> returnVal = new ArrayList<>();
        if (paintItems == null || paintItems.isEmpty()) {
            return returnVal;
        }
        for (PaintWorkItem paintItem : paintItems) {
            returnVal.add(new PaintCategoryListAdapter.ListItem(PaintCategoryListAdapter.ItemType.TYPE_PAINT, paintItem));
        }
        return returnVal;
    }

    /**
     * Forwards the app bar state to the list; calls made before the view exists are ignored.
     */
    public void noticeAppBarStateChange(AppBarStateChangeListener.State appbarState) {
        if (recyclerView != null) {
            recyclerView.setAppbarState(appbarState);
        }
    }
}
