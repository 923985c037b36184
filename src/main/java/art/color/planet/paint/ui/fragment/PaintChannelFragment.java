/*
 * Runs the paint library screen: a banner of featured paints above a tab strip and a ViewPager of
 * paint categories. onAttach gets a fragment-scoped channel view model, an activity-scoped main
 * view model and the local broadcast manager, and onCreate uses all three, so it depends on
 * onAttach running first. onCreateView builds the views and the pager adapter in initView and only
 * then subscribes to live data in subscribeData, because every observer writes into those views.
 * Banner taps open a preview or the painting screen. Photo and topic taps go to listeners set by
 * the host. Broadcasts, billing details and lifecycle callbacks each reload the banner or the
 * channel list.
 */
package art.color.planet.paint.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.ui.activity.LogInActivity;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintCategoryAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.LibraryTabDailyView;
import art.color.planet.paint.ui.view.LibraryTabView;
import art.color.planet.paint.ui.view.PaintHeadBannerView;
import art.color.planet.paint.ui.view.refreshrecyclerview.AppBarStateChangeListener;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MainViewModel;
import art.color.planet.paint.ui.viewmodel.PaintChannelViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.session.SessionObserver;

import java.util.List;
import java.util.Map;

public class PaintChannelFragment extends RewardCoinFragment {

    /**
     * The painting screen is launched with this code, and onActivityResult matches only this code.
     */
    private static final int START_PAINT_ACTIVITY_REQUEST_CODE = 100;
    private PaintHeadBannerView paintHeadBannerView;

    /**
     * Set by the host through the setters below. While a listener is null, taps on its banner
     * entry do nothing.
     */
    private ChangeToTopicFragmentListener changeToTopicFragmentListener;
    private ChangeToMyPhotoFragmentListener changeToMyPhotoFragmentListener;

    private LocalBroadcastManager localBroadcastManager;
    private PaintCategoryAdapter pagerAdapter;
    //ui
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PaintChannelViewModel paintChannelViewModel;
    private MainViewModel mainViewModel;
    /**
     * On each session start, clears the channel view model's query-success state and notifies the
     * main view model. The observer is registered in onCreate and unregistered in onDestroy.
     */
    private SessionObserver sessionObserver = new SessionObserver(new SessionObserver.SessionCallback() {
        @Override
        public void onSessionStart(int activityCount) {
            if (paintChannelViewModel != null) {
                paintChannelViewModel.resetChannelListQuerySuccess();
            }
            if (mainViewModel != null) {
                mainViewModel.onSessionStart();
            }
        }

        @Override
        public void onSessionEnd(int activityCount) {
        }
    });

    private void changeToTopic() {
        if (this.changeToTopicFragmentListener != null) {
            changeToTopicFragmentListener.onChangeToTopic();
        }
    }

    private void changeToMyPhoto() {
        if (this.changeToMyPhotoFragmentListener != null) {
            changeToMyPhotoFragmentListener.onChangeToMyPhoto();
        }
    }

    /**
     * 初始化View
     */
    private void initView(View itemView) {
        // Every listener and observer built here reads the view models, so this must run after
        // onAttach has set them.
        paintHeadBannerView = itemView.findViewById(R.id.paint_head_banner_view);
        paintHeadBannerView.setOnPaintViewClickListener(new PaintHeadBannerView.OnPaintViewClickListener() {
            @Nullable
            @Override
            public PaintDataEntity getPaintEntity(@NonNull String paintId) {
                // The banner asks the activity-scoped main view model for the stored paint record
                // by id. The result may be null when no record exists.
                return mainViewModel.getPaintDataEntity(paintId);
            }

            @Override
            public void onPaintClick(PaintWorkItem paintWorkItem) {
                if (paintWorkItem == null) {
                    return;
                }
                Analytics.logFlurryEventPairs("topcard_click", "page", "editor");
                if (paintChannelViewModel != null) {
                    PaintDataEntity dataEntity = mainViewModel.getPaintDataEntity(paintWorkItem.getItemId());
                    // A finished paint opens the preview. Any other paint opens the painting
                    // screen, including one with no stored record.
                    if (dataEntity != null && dataEntity.isFinished()) {
                        OilPreviewActivity.startPreviewActivity(getActivity(), paintWorkItem, "from_project_editor");
                    } else {
                        Analytics.logFlurryEventPairs("pic_begin", "position", "editor_topcard");
                        Intent intent = new Intent(getActivity(), PaintActivity.class);
                        intent.putExtra("data_item", paintWorkItem);
                        intent.putExtra("source", "from_project_editor");
                        // The screen is started for a result from this fragment, so its result
                        // arrives in this fragment's onActivityResult with code 100.
                        ActivityUtils.startActivityForResultFromFragment(PaintChannelFragment.this, intent, START_PAINT_ACTIVITY_REQUEST_CODE);
                    }
                }
            }
        });
        paintHeadBannerView.setOnPhotoViewClickListener(new PaintHeadBannerView.OnPhotoViewClickListener() {
            @Override
            public void onPhotoClick() {
                changeToMyPhoto();
            }
        });
        paintHeadBannerView.setOnTopicViewClickListener(new PaintHeadBannerView.OnTopicViewClickListener() {
            @Override
            public void onTopicClick() {
                changeToTopic();
            }
        });
        paintHeadBannerView.setOnLogInViewClickListener(new PaintHeadBannerView.OnLogInViewClickListener() {
            @Override
            public void onLogInClick() {
                Analytics.logFlurryEventPairs("topcard_click", "page", "login");
                Analytics.logFlurryEventPairs("login_enter", "entrance", "topcard");
                // Unlike the painting screen, login is started through the host activity rather
                // than through this fragment.
                ActivityUtils.startActivityForResult(getActivity(), new Intent(getContext(), LogInActivity.class), LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE);
            }
        });
        appBarLayout = itemView.findViewById(R.id.app_bar);
        // An offset of 0 means the app bar is fully expanded, and auto-scroll starts only if the
        // fragment is resumed. Range plus offset equal to 0 means fully collapsed. For example,
        // with a range of 300 and an offset of -300, 300 - 300 = 0 stops the scroll. Offsets in
        // between change nothing. The activity checks skip all of this during teardown.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (verticalOffset == 0) {
                        if (isResumed()) {
                            paintHeadBannerView.startAutoScroll();
                        }
                    } else if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                        paintHeadBannerView.stopAutoScroll();
                    }
                }
            }
        });
        // A second listener on the same app bar passes the collapsed or expanded state to the
        // pager adapter.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (pagerAdapter != null) {
                    pagerAdapter.noticeAppbarStateChange(state);
                }
            }
        });

        // The adapter is created before the observer and before setAdapter, because both use it.
        // The view lifecycle is not started yet inside onCreateView, so the observer receives no
        // value until tabLayout below has been assigned.
        pagerAdapter = new PaintCategoryAdapter(getChildFragmentManager());
        paintChannelViewModel.getChannelDataListLiveData().observe(getViewLifecycleOwner(), new Observer<List<ChannelDataEntity>>() {
            @Override
            public void onChanged(List<ChannelDataEntity> channelDataEntities) {
                // Tabs are rebuilt only when updateData reports a change. Every tab is removed and
                // added again with a custom view.
                if (pagerAdapter.updateData(channelDataEntities)) {
                    tabLayout.removeAllTabs();
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        // Position 1 gets the daily tab. Its badge is the current updatedCount, or
                        // 0 when no daily data has arrived. The daily observer in subscribeData
                        // also looks the tab up at index 1, so the two must stay in step.
                        if (i == 1) {
                            DailyNotifyData dailyNotifyData = mainViewModel.getDailyNotifyLiveData().getValue();
                            int badgeCount = 0;
                            if (dailyNotifyData != null) {
                                badgeCount = dailyNotifyData.updatedCount;
                            }
                            LibraryTabDailyView last = new LibraryTabDailyView(tabLayout.getContext());
                            last.resetNoticeNumber(badgeCount);
                            TabLayout.Tab tab = tabLayout.newTab().setCustomView(last);
                            tabLayout.addTab(tab);
                        } else {
                            LibraryTabView mTabView = new LibraryTabView(tabLayout.getContext());
                            mTabView.resetTitle(pagerAdapter.getPageTitle(i));
                            TabLayout.Tab tab = tabLayout.newTab().setCustomView(mTabView);
                            tabLayout.addTab(tab);
                        }
                    }
                }
            }
        });
        viewPager = itemView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = itemView.findViewById(R.id.tl_category);
        // With auto-refresh off, the tab strip does not repopulate itself when the adapter
        // changes. The channel observer above rebuilds the tabs by hand instead.
        tabLayout.setupWithViewPager(viewPager, false);
        // Only the daily tab's view reacts to selection changes. It is told when it is selected
        // and when it is unselected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null && tab.getCustomView() instanceof LibraryTabDailyView) {
                    ((LibraryTabDailyView) tab.getCustomView()).whenSelected();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null && tab.getCustomView() instanceof LibraryTabDailyView) {
                    ((LibraryTabDailyView) tab.getCustomView()).whenUnSelected();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 订阅数据
     */
    private void subscribeData() {
        // An empty refresh map is ignored. Any entry makes the banner re-read its paints.
        mainViewModel.getPaintRefreshLiveData().observe(getViewLifecycleOwner(), new Observer<Map<String, PaintDataEntity>>() {
            @Override
            public void onChanged(Map<String, PaintDataEntity> stringPaintDataEntityMap) {
                if (stringPaintDataEntityMap.isEmpty()) {
                    return;
                }
                paintHeadBannerView.refreshPaints();
            }
        });
        mainViewModel.getEditorsRequestLiveData().observe(getViewLifecycleOwner(), new Observer<List<PaintItem>>() {
            @Override
            public void onChanged(@Nullable List<PaintItem> paintItems) {
                // A null or empty editors list leaves the banner's current extra paints in place.
                if (paintItems == null || paintItems.isEmpty()) {
                    return;
                }
                paintHeadBannerView.setExtraPaints(paintItems);
            }
        });
        mainViewModel.getDailyNotifyLiveData().observe(getViewLifecycleOwner(), new Observer<DailyNotifyData>() {
            @Override
            public void onChanged(DailyNotifyData dailyNotifyData) {
                TabLayout.Tab libraryDailyTab = tabLayout.getTabAt(1);
                // The badge is updated only when tab 1 exists and holds the daily view. Before the
                // tabs are built, the value is dropped here and the static flag stays unchanged.
                // The tab builder later reads the live data's current value.
                if (libraryDailyTab == null || libraryDailyTab.getCustomView() == null || !(libraryDailyTab.getCustomView() instanceof LibraryTabDailyView)) {
                    return;
                }
                // Null data counts as 0, which sets the adapter's static showDailyBadge flag to
                // false.
                int unDownloadCount = dailyNotifyData == null ? 0 : dailyNotifyData.updatedCount;
                PaintCategoryAdapter.showDailyBadge = unDownloadCount > 0;
                ((LibraryTabDailyView) libraryDailyTab.getCustomView()).resetNoticeNumber(unDownloadCount);
            }
        });
        mainViewModel.getSwitchLibraryPagerLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                if (position == null) {
                    return;
                }
                int currentIndex = viewPager.getCurrentItem();
                // Only adjacent pages scroll smoothly. From page 2, a target of 3 animates, while
                // a target of 5 jumps straight there.
                boolean smoothScroll = Math.abs(position - currentIndex) <= 1;
                viewPager.setCurrentItem(position, smoothScroll);
            }
        });

        BillingManager.getInstance().getSkuDetailsLiveData().observe(getViewLifecycleOwner(), new Observer<Map<String, ProductDetails>>() {
            @Override
            public void onChanged(Map<String, ProductDetails> detailsMap) {
                // The banner is reloaded once the billing details include the one-time product,
                // and not before.
                if (detailsMap.containsKey(ProductSku.ONE_TIME_999.getSku())) {
                    updateHeadBannerData();
                }
            }
        }
        );
    }

    /**
     * Registered for three broadcast actions in onCreate. Each of them reloads the banner from the
     * cached data.
     */
    private BroadcastReceiver updateHeadBannerDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateHeadBannerData();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_PAINT_ACTIVITY_REQUEST_CODE) {
            // Only result code 200 from the painting screen shows the download-failure toast.
            // Every other code is ignored.
            if (resultCode == 200) {
                ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The channel view model is scoped to this fragment. The main view model is scoped to the
        // activity, so it is shared with any other user of the same activity.
        paintChannelViewModel = ViewModelProviders.of(PaintChannelFragment.this, new BaseViewModel.Factory(getActivity().getApplication())).get(PaintChannelViewModel.class);
        mainViewModel = new ViewModelProvider(getActivity(), new BaseViewModel.Factory(getActivity().getApplication())).get(MainViewModel.class);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paintChannelViewModel.loadChannelDataList();
        // One receiver instance is registered under three filters. The single unregisterReceiver
        // call in onDestroy removes all of them.
        localBroadcastManager.registerReceiver(updateHeadBannerDataReceiver,
                new IntentFilter("ads_removed"));
        localBroadcastManager.registerReceiver(updateHeadBannerDataReceiver,
                new IntentFilter("login_success"));
        localBroadcastManager.registerReceiver(updateHeadBannerDataReceiver,
                new IntentFilter("logout_success"));
        sessionObserver.register();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come before subscribeData, because the observers write into the banner,
        // the tabs and the pager.
        View itemView = inflater.inflate(R.layout.fragment_paint, container, false);
        initView(itemView);
        subscribeData();
        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateHeadBannerDataReceiver);
        }
        sessionObserver.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, the banner scroll is paused and the channel list is loaded again. On resume,
        // the scroll resumes and the list is updated.
        paintHeadBannerView.pauseAutoScroll();
        paintChannelViewModel.loadChannelDataList();
    }

    @Override
    public void onResume() {
        super.onResume();
        paintHeadBannerView.resumeAutoScroll();
        paintChannelViewModel.updateChannelDataList();
    }

    public void setChangeToMyPhotoFragmentListener(ChangeToMyPhotoFragmentListener changeToMyPhotoFragmentListener) {
        this.changeToMyPhotoFragmentListener = changeToMyPhotoFragmentListener;
    }

    public void setChangeToTopicFragmentListener(ChangeToTopicFragmentListener changeToTopicFragmentListener) {
        this.changeToTopicFragmentListener = changeToTopicFragmentListener;
    }

    /**
     * Refreshes the channel list when the view model exists, then sets the app badge count to 0.
     */
    public void updateCategoryData() {
        if (paintChannelViewModel != null) {
            paintChannelViewModel.updateChannelDataList();
        }
        UiUtils.setBadgeCount(getActivity(), 0);
    }

    /**
     * Reads the banner items from the view model's cache, gives them to the banner and restarts
     * its scroll. It relies on the banner view created in initView.
     */
    public void updateHeadBannerData() {
        if (paintChannelViewModel != null) {
            List<PaintItem> paintHeadBannerDataList = paintChannelViewModel.queryPaintHeadBannerDataCache();
            paintHeadBannerView.setData(paintHeadBannerDataList);
            paintHeadBannerView.restartAutoScroll();
        }
    }

    /**
     * Implemented by the host to switch to the topic screen when the banner's topic entry is
     * tapped.
     */
    public interface ChangeToTopicFragmentListener {
        void onChangeToTopic();
    }

    /**
     * Implemented by the host to switch to the photo screen when the banner's photo entry is
     * tapped.
     */
    public interface ChangeToMyPhotoFragmentListener {
        void onChangeToMyPhoto();
    }
}
