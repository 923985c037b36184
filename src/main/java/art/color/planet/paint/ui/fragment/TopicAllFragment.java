/*
 * Shows every topic in a grid, loads and pages it through TopicAllViewModel, and falls back to the
 * purchased topics when the full list comes back empty. Lifecycle drives the rest: onCreate starts
 * a background handler thread, onCreateView builds the views and subscribes to the ViewModel,
 * onResume opens the exposure gate and rescans visible items, onPause closes it, and onDestroy
 * quits the thread. Exposure reporting reads mAllTopicData by adapter position, so the list and
 * the grid must stay in the same order. An item is reported once, after it stays fully visible for
 * one second or when it is clicked.
 */
package art.color.planet.paint.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.TopicDetailActivity;
import art.color.planet.paint.ui.adapter.TopicListAdapter;
import art.color.planet.paint.ui.view.LoadingView;
import art.color.planet.paint.ui.view.refreshrecyclerview.RefreshRecyclerView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MainActivityViewModel;
import art.color.planet.paint.ui.viewmodel.TopicAllViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.ToastHelper;

import com.calvara.app.core.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import logging.core.Logger2;

public class TopicAllFragment extends TopicListBaseFragment {
    /**
     * Passed when opening the detail screen; onActivityResult acts only when both this code and
     * result code 1002 match.
     */
    public static final int CHANGE_TO_UNLOCKED_TOPIC_LIST_REQUEST_CODE = 1000;

    private LoadingView mLoadingView;
    private ViewGroup mFailedViewGroup;
    private RefreshRecyclerView mAllTopicRecyclerView;

    private TopicAllViewModel mTopicAllViewModel;

    /**
     * Exposure logic indexes this list by grid position, so positions are only meaningful while
     * the adapter is showing this list and not mUnlockedData.
     */
    private List<TopicRepository.TopicItem> mAllTopicData;
    /**
     * Shown only as a fallback while mAllTopicData is empty.
     */
    private List<TopicRepository.TopicItem> mUnlockedData;

    private TopicListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    /**
     * Minimum time the pull-to-refresh indicator stays up: if the response arrives after 300 ms,
     * the list update is delayed by the remaining 700 ms.
     */
    private static final long REFRESH_TIME_MIN = 1000;

    /**
     * True only between onResume and onPause; cover-ready callbacks and the delayed exposure check
     * both do nothing while it is false.
     */
    private boolean isViewCreated = false;

    private ChangeToTopicUnlockedListener mChangeToTopicUnlockedFragmentListener;

    private HandlerThread behaviorShowHandlerThread;
    private Handler behaviorShowHandler;
    /**
     * Items with a delayed check still queued; the main thread adds and the handler thread
     * removes, hence the synchronized wrapper, and membership stops the same item being posted
     * twice.
     */
    private Set<TopicRepository.TopicItem> postBehaviorShowedItemSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Items already reported; membership, judged by TopicItem's own equality, makes
     * postBehaviorShow and topicItemClick skip them.
     */
    private Set<TopicRepository.TopicItem> behaviorShowedItemSet = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here so the handler exists before the view callbacks in onCreateView and
        // onResume can post to it.
        initBehavior();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely runs messages already due but drops delayed checks still pending, so no
        // exposure is logged after destruction.
        behaviorShowHandlerThread.quitSafely();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_topic_all, container, false);
        // initView must run first because the observers in subscribeUi write into the lists and
        // the adapter it creates.
        initView(view);
        subscribeUi();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //主题详情页返回结果码1002时，通知切换到已解锁主题列表
        if (requestCode == CHANGE_TO_UNLOCKED_TOPIC_LIST_REQUEST_CODE && resultCode == 1002){
            mChangeToTopicUnlockedFragmentListener.onTopicUnlocked();
        }
    }

    private void initView(@NonNull View view) {
        mLoadingView = view.findViewById(R.id.loading_view);
        mFailedViewGroup = view.findViewById(R.id.loading_fail);
        // Tapping the failure view retries the full first load.
        mFailedViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        mAllTopicData = new ArrayList<>();
        mUnlockedData = new ArrayList<>();
        mAllTopicRecyclerView = view.findViewById(R.id.all_topic_recycler_view);
        // Column count comes from an integer resource, so it can vary by screen configuration.
        mLayoutManager = new GridLayoutManager(view.getContext(), view.getContext().getResources().getInteger(R.integer.topic_list_span_count));
        mAllTopicRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TopicListAdapter();
        // Cover callbacks can arrive before onResume; they are ignored until then, and the scan in
        // onResume covers whatever is visible at that point.
        mAdapter.setResourceReadyListener(new TopicListAdapter.CoverReadyListener() {
            @Override
            public void onCoverReady(View view, int position) {
                if(isViewCreated) {
                    postBehaviorShow(position);
                }
            }
        });
        mAllTopicRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickCallBack(new TopicListAdapter.TopicClickCallback() {
            @Override
            public void onTopicClick(TopicRepository.TopicItem item) {
                topicItemClick(item);
            }
        });
        mAllTopicRecyclerView.setLoadingListener(new RefreshRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // On success, moresClear true means the callback delivered the complete list,
                // which replaces the current data; false is treated as the end of the data. A
                // failure shows a toast and ends the loading state so the user can scroll to try
                // again.
                mTopicAllViewModel.queryOldTopic(new TopicRepository.TopicCallback() {
                    @Override
                    public void onResult(boolean success, boolean moresClear, List<TopicRepository.TopicItem> topicDataItems) {
                        if (success) {
                            if (moresClear) {
                                mAllTopicData.clear();
                                mAllTopicData.addAll(topicDataItems);
                                mAdapter.setDataItems(mAllTopicData);
                                if (mAllTopicRecyclerView != null) {
                                    mAllTopicRecyclerView.loadMoreComplete();
                                }
                            } else {
                                if (mAllTopicRecyclerView != null) {
                                    mAllTopicRecyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            Logger2.log("Load more failed!");
                            ToastHelper.showResId(R.string.gvessel_topic_list_all_load_more_error_toast);
                            if (mAllTopicRecyclerView != null) {
                                mAllTopicRecyclerView.loadMoreComplete();
                            }
                        }
                    }
                });
            }

            @Override
            public void onRefresh() {
                // Start time is captured to enforce REFRESH_TIME_MIN below.
                final long refreshStartTime = System.currentTimeMillis();
                mTopicAllViewModel.queryNewTopic(new TopicRepository.TopicCallback() {
                    @Override
                    public void onResult(final boolean success, final boolean moreClear, final List<TopicRepository.TopicItem> topicDataItems) {
                        if (success) {
                            long timeDiff = System.currentTimeMillis() - refreshStartTime;
                            if (timeDiff < REFRESH_TIME_MIN) {
                                // A Handler built with no looper binds to the thread delivering
                                // this callback, and the update runs there after the remaining
                                // time.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAllTopicListData(moreClear, topicDataItems);
                                    }
                                }, REFRESH_TIME_MIN - timeDiff);
                            } else {
                                refreshAllTopicListData(moreClear, topicDataItems);
                            }
                        } else {
                            Logger2.log("Refresh failed!");
                            ToastHelper.showResId(R.string.gvessel_topic_list_all_refresh_error_toast);
                            // On failure the old data stays and only the refresh indicator is
                            // closed.
                            if (mAllTopicRecyclerView != null) {
                                mAllTopicRecyclerView.refreshComplete();
                            }
                        }
                    }
                });
            }
        });
        mAllTopicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // When no item is fully visible both calls return -1, so the loop runs once with i
                // = -1; findViewByPosition returns null and the item is skipped.
                int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    View childView = mLayoutManager.findViewByPosition(i);

                    if (childView == null || !childView.isEnabled()) {
                        // 该item变为不可见或者不可点击
                        continue;
                    }

                    // Called on every scroll event; postBehaviorShow filters out reported, pending
                    // and partly visible items.
                    postBehaviorShow(i);
                }
            }
        });
    }

    private void subscribeUi() {
        //Topic all data
        mTopicAllViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(Objects.requireNonNull(getActivity()).getApplication())).get(TopicAllViewModel.class);
        //Observe ViewModel data
        mTopicAllViewModel.getAllTopicItemDataListLiveData().observe(getViewLifecycleOwner(), new Observer<List<TopicRepository.TopicItem>>() {
            @Override
            public void onChanged(List<TopicRepository.TopicItem> topicItems) {
                if (topicItems != null) {
                    mAllTopicData.clear();
                    mAllTopicData.addAll(topicItems);
                    if (mAllTopicData.size() > 0) {
                        mAdapter.setDataItems(mAllTopicData);
                    } else {
                        mAdapter.setDataItems(mUnlockedData);
                    }
                }
            }
        });

        // The unlocked list is always updated but shown only while the full list is empty, so the
        // final display is the same whichever LiveData fires first.
        mTopicAllViewModel.getPurchasedTopicItemDataListLiveData().observe(getViewLifecycleOwner(), new Observer<List<TopicRepository.TopicItem>>() {
            @Override
            public void onChanged(List<TopicRepository.TopicItem> topicItems) {
                if (topicItems != null) {
                    mUnlockedData.clear();
                    mUnlockedData.addAll(topicItems);
                }

                if (mAllTopicData.size() == 0) {
                    //主题列表为空时，用当前已解锁的主题列表来填充
                    mAdapter.setDataItems(mUnlockedData);
                }
            }
        });
    }

    /**
     * Logs the click, opens the detail screen with the topic id and colour, and waits for a result
     * on CHANGE_TO_UNLOCKED_TOPIC_LIST_REQUEST_CODE.
     */
    private void topicItemClick(TopicRepository.TopicItem item) {
        //Start Topic Detail Activity
        ServerBehaviorLogger.logTopicClick(item.getId(), item.getThumbIndex(), item.getImageCountScaled(), item.getImageCount());

        Intent turnToNewActIntent = new Intent(getContext(), TopicDetailActivity.class);
        turnToNewActIntent.putExtra("topic_id", item.getId());
        turnToNewActIntent.putExtra("topic_image_color", item.getImageColor());

        ActivityUtils.startActivityForResult(TopicAllFragment.this, turnToNewActIntent, CHANGE_TO_UNLOCKED_TOPIC_LIST_REQUEST_CODE);

        //if item is exposed firstly, report here.
        if(item.getId() != null) {
            // A click counts as an exposure if the one-second check has not reported it yet, but
            // only while the full list is showing; in the fallback state mAllTopicData is empty.
            if (mAllTopicData != null && mAllTopicData.size() > 0) {
                if (!behaviorShowedItemSet.contains(item)) {
                    logServerBehaviorShow(item);
                }
            }
        }
    }

    /**
     * Replaces the data only when moreClear is true, but always closes the refresh indicator and
     * clears the activity-scoped new-content flag that onResume reads.
     */
    private void refreshAllTopicListData(final boolean moreClear,
                                         final List<TopicRepository.TopicItem> topicDataItems) {
        if (moreClear) {
            mAllTopicData.clear();
            mAllTopicData.addAll(topicDataItems);
            mAdapter.setDataItems(mAllTopicData);
        }

        if (mAllTopicRecyclerView != null) {
            mAllTopicRecyclerView.refreshComplete();
            if (getActivity() instanceof MainActivity) {
                ViewModelProviders.of(getActivity(), new BaseViewModel.Factory(Objects.requireNonNull(getActivity()).getApplication()))
                        .get(MainActivityViewModel.class).setHaveNewContentInTopicSync(false);
            }
        }
    }

    public boolean isAllUnlocked(){
        // True only in the fallback state: for example, 0 topics and 3 unlocked gives true, while
        // 0 and 0 gives false.
        return mAllTopicData != null && mAllTopicData.size() == 0 && mUnlockedData != null && mUnlockedData.size() > 0;
    }

    @Override
    public String getFragmentTitle() {
        return AppContext.getContext().getString(R.string.gvessel_topic_list_all_tab_title);
    }

    private void initBehavior(){
        // One thread per fragment instance, started in onCreate and quit in onDestroy; every delayed
        // visibility check runs on it.
        behaviorShowHandlerThread = new HandlerThread("behavior_show");
        behaviorShowHandlerThread.start();
        behaviorShowHandler = new Handler(behaviorShowHandlerThread.getLooper());
    }

    /**
     * Posts a one-second check only if the position is inside the full list, the item has not been
     * reported, it is fully visible now, and no check for it is queued.
     */
    private void postBehaviorShow(final int position){
        if (mAllTopicData == null || mAllTopicData.size() == 0 ||
                position >= mAllTopicData.size()) {
            return;
        }
        final TopicRepository.TopicItem topic = mAllTopicData.get(position);
        if (behaviorShowedItemSet.contains(topic)) {
            return;
        }

        // Uses the same fully visible range as the scroll and resume scans, so a partly visible
        // item is never queued.
        int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
            //item must be fully visible in the topic list view.
            return;
        }

        if (postBehaviorShowedItemSet.contains(topic)) {
            //the posted item is not responded yet.
            return;
        }

        // Marked pending before posting so that scroll events during the delay cannot queue
        // duplicates.
        postBehaviorShowedItemSet.add(topic);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Removed first so that an early return below still lets the item be queued
                    // again. For example, if item 5 is scrolled away after 0.6 s, it is not logged
                    // at 1 s, but the next scroll that shows it fully posts a new check.
                    postBehaviorShowedItemSet.remove(topic);
                    // Rechecks the gate on the handler thread, because the fragment may have
                    // paused during the delay.
                    if(!isViewCreated){
                        return;
                    }
                    int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
                        //not visible
                        return;
                    }
                    logServerBehaviorShow(topic);
                } catch (Exception ignore) {

                }
            }
        };
        behaviorShowHandler.postDelayed(runnable, 1000);
    }

    private void logServerBehaviorShow(TopicRepository.TopicItem item) {
        // Added before the server call so that later visibility checks or clicks skip the item.
        behaviorShowedItemSet.add(item);
        ServerBehaviorLogger.logTopicShow(item.getId(), item.getThumbIndex(), item.getImageCountScaled(), item.getImageCount());
    }


    /**
     * 刷新页面：列表为空时重新加载；否则在未加载、未刷新时滚动到顶部并下拉刷新
     */
    public void doRefreshRecyclerView(){
        // An empty adapter gets a full reload behind the loading view. If a load or pull refresh
        // is already running nothing happens, which avoids overlapping queries. Otherwise the list
        // jumps to the top and starts a refresh.
        if(isEmpty()) {
            reload();
        }else if(isLoading() || mAllTopicRecyclerView.isRefreshing()){
            return;
        }else{
            mAllTopicRecyclerView.scrollToPosition(0);
            mAllTopicRecyclerView.refresh(true);
        }
    }
    private boolean isEmpty() {
        // Judged by the adapter, so a list showing only unlocked topics does not count as empty.
        return mAdapter.getItemCount() == 0;
    }
    private boolean isLoading(){
        // Loading state is read from the visibility that showLoadingView and hideLoadingView
        // toggle.
        return mLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows only the spinner, then queries. On success with moreClear false the old data stays and
     * the list is shown again. A failure leaves the tap-to-retry view visible.
     */
    private void reload() {
        showLoadingView();
        mTopicAllViewModel.queryNewTopic(new TopicRepository.TopicCallback() {
            @Override
            public void onResult(boolean success, boolean moreClear,
                                 List<TopicRepository.TopicItem> topicDataItems) {
                if (success) {
                    if (moreClear) {
                        mAllTopicData.clear();
                        mAllTopicData.addAll(topicDataItems);
                        mAdapter.setDataItems(topicDataItems);
                    }
                    // Clears the activity-scoped new-content flag after a successful load, as
                    // refreshAllTopicListData does.
                    if (getActivity() instanceof MainActivity) {
                        ViewModelProviders.of(getActivity(), new BaseViewModel.Factory(Objects.requireNonNull(getActivity()).getApplication()))
                                .get(MainActivityViewModel.class).setHaveNewContentInTopicSync(false);
                    }
                } else {
                    Logger2.log("Load data failed.");
                }
                hideLoadingView(!success);
            }
        });
    }

    /**
     * Hides both the list and the failure view so only the spinner is visible while the query
     * runs.
     */
    private void showLoadingView() {
        mLoadingView.startLoading();
        mLoadingView.setVisibility(View.VISIBLE);
        mFailedViewGroup.setVisibility(View.GONE);
        mAllTopicRecyclerView.setVisibility(View.GONE);
    }

    /**
     * On failure the list stays hidden and the retry view from initView is shown.
     */
    private void hideLoadingView(boolean failed) {
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.stopLoading();
        if (failed) {
            mFailedViewGroup.setVisibility(View.VISIBLE);
            mAllTopicRecyclerView.setVisibility(View.GONE);
        } else {
            mFailedViewGroup.setVisibility(View.GONE);
            mAllTopicRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the new-content flag from the activity-scoped ViewModel; getValue is null until
        // something sets it, which is treated as false.
        if (getActivity() instanceof MainActivity) {
            Boolean hasNewTopicItem = ViewModelProviders.of(getActivity(), new BaseViewModel.Factory(getActivity().getApplication()))
                    .get(MainActivityViewModel.class).getHaveNewContentInTopicLiveData().getValue();
            if (hasNewTopicItem != null && hasNewTopicItem) {
                doRefreshRecyclerView();
            }
        }

        // Opened before the scan below so that cover callbacks and the checks it queues can log.
        isViewCreated = true;

        // Items already on screen when the fragment resumes get no scroll event, so they are
        // rescanned here; reported ones are filtered out in postBehaviorShow.
        int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View childView = mLayoutManager.findViewByPosition(i);

            if (childView == null || !childView.isEnabled()) {
                // 该item变为不可见或者不可点击
                continue;
            }

            postBehaviorShow(i);
        }
    }

    @Override
    public void onPause() {
        // Closed before super.onPause so that pending checks and cover callbacks stop logging as
        // soon as the fragment leaves the foreground.
        isViewCreated = false;
        super.onPause();
    }

    /**
     * Must be set before a detail screen returns result 1002, since onActivityResult calls it
     * without a null check.
     */
    public void setChangeToTopicUnlockedFragmentListener(ChangeToTopicUnlockedListener changeToTopicUnlockedFragmentListener) {
        mChangeToTopicUnlockedFragmentListener = changeToTopicUnlockedFragmentListener;
    }

    /**
     * Callback to the host, invoked from onActivityResult when the detail screen returns result
     * code 1002.
     */
    public interface ChangeToTopicUnlockedListener {
        void onTopicUnlocked();
    }
}
