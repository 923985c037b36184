/*
 * Hosts the paint home screen: a head banner above a tab-paged list of categories, both fed by a
 * PaintViewModel obtained in onAttach. onCreateView binds the views and then subscribes to
 * project, category and billing LiveData, each of which updates the banner. c registers two
 * things: a process-wide foreground observer that reloads categories, and a local receiver that
 * refreshes the banner on account and ad broadcasts. i0 removes both. Banner taps open a painting,
 * start login, or forward to the photo and topic listeners set by the host.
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

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.db.entity.PaintProject;
import art.color.planet.paint.ui.activity.LogInActivity;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.view.PaintHeadBannerView;

import com.android.billingclient.api.l_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import app.paint.shared.core.billing.BillingManager;
import app.paint.shared.core.billing.SkuIds;
import app.paint.shared.core.data.model.BannerItem;
import app.paint.shared.core.data.model.Category;
import app.paint.shared.core.data.model.CategoryResponse;
import app.paint.shared.core.resource.Resource;
import app.paint.shared.core.ui.adapter.CategoryPagerAdapter;
import app.paint.shared.core.ui.adapter.PaintItem;
import app.paint.shared.core.ui.viewmodel.PaintViewModel;
import app.paint.shared.core.ui.viewmodel.ViewModels;
import app.paint.shared.core.util.ActivityUtils;
import app.paint.shared.core.util.PageStateUtils;
import app.paint.shared.core.util.ToastUtils;

import stats.sdk.core.event.EventLogger;

import java.util.List;
import java.util.Map;

public class PaintFragment extends BaseFragment {
    private PaintHeadBannerView headBanner;
    private PaintViewModel viewModel;
    private CategoryPagerAdapter pagerAdapter;
    private PhotoClickListener photoClickListener;
    private TopicClickListener topicClickListener;

    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in c under three actions and unregistered once in i0; any of those broadcasts
     * rebuilds the banner from the view model.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBanner();
        }
    };

    /**
     * Added to ProcessLifecycleOwner, so it fires when the whole app comes to the foreground, not
     * when this fragment starts. The null check covers a start event before onAttach has created
     * the view model.
     */
    private LifecycleObserver foregroundObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            if (viewModel != null) {
                viewModel.loadCategories();
            }
        }
    };

    /**
     * Taps are ignored until the host sets a listener.
     */
    private void onPhotoClick() {
        if (photoClickListener != null) {
            photoClickListener.onClick();
        }
    }

    private void onTopicClick() {
        if (topicClickListener != null) {
            topicClickListener.onClick();
        }
    }

    /**
     * Paired with unregisterLifecycle in i0, so the process-wide observer does not outlive the
     * fragment.
     */
    private void registerLifecycle() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(foregroundObserver);
    }

    private void unregisterLifecycle() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(foregroundObserver);
    }

    /**
     * Runs on every onCreateView. Each LiveData drops this fragment's earlier observers first, so
     * recreating the view does not stack duplicate callbacks.
     */
    private void observeViewModel() {
        headBanner.setViewModel(viewModel);
        viewModel.loadCategories();
        viewModel.getProjectsLiveData().removeObservers(this);
        viewModel.getProjectsLiveData().observe(this, new Observer<Map<String, PaintProject>>() {
            @Override
            public void onChanged(Map<String, PaintProject> stringMap) {
                headBanner.onProjectsChanged();
            }
        });
        viewModel.getCategoriesLiveData().removeObservers(this);
        viewModel.getCategoriesLiveData().observe(this, new Observer<Resource<CategoryResponse>>() {
            @Override
            public void onChanged(Resource<CategoryResponse> adsResource) {
                // Status 1 is treated as loaded data. Only the first category's content reaches
                // the banner; a null or empty list leaves the banner as it was.
                if (adsResource != null && adsResource.getStatus() == 1) {
                    CategoryResponse data = adsResource.getData();
                    if (data != null) {
                        List<Category> banners = data.categories;
                        if (banners != null && !banners.isEmpty()) {
                            Category ad = banners.get(0);
                            if (ad != null) {
                                headBanner.setCategoryContent(ad.content);
                            }
                        }
                    }
                }
            }
        });
        // The billing LiveData may be absent, in which case no billing updates reach the banner.
        LiveData<Map<String, l_2>> skuDetailsLiveData = BillingManager.getInstance().getSkuLiveData();
        if (skuDetailsLiveData != null) {
            skuDetailsLiveData.removeObservers(this);
            skuDetailsLiveData.observe(this, new Observer<Map<String, l_2>>() {
                @Override
                public void onChanged(Map<String, l_2> map) {
                    // Sku updates that lack the ONE_TIME_999 entry are ignored; only that sku
                    // triggers a banner rebuild.
                    if (!map.containsKey(SkuIds.ONE_TIME_999)) {
                        return;
                    }
                    refreshBanner();
                }
            });
        }
    }

    private void bindViews(View root) {
        headBanner = root.findViewById(R.id.paint_head_banner_view);
        // Logs the tap, then routes by project type. Oil projects open OilPreviewActivity; others,
        // including ids the view model does not know, open PaintActivity with request code 100,
        // whose result onActivityResult checks.
        headBanner.setOnPaintViewClickListener(new PaintHeadBannerView.OnPaintViewClickListener() {
            @Override
            public void onPaintViewClick(PaintItem paintViewItem) {
                EventLogger.logEvent("topcard_click", "page", "editor");
                if (paintViewItem != null && viewModel != null) {
                    String projectId = paintViewItem.getId();
                    PaintProject project = viewModel.getProject(projectId);
                    if (project != null && project.isOil()) {
                        OilPreviewActivity.start(p(), paintViewItem, "from_project_editor");
                    } else {
                        Intent intent = new Intent(p(), PaintActivity.class);
                        intent.putExtra("data_item", paintViewItem);
                        intent.putExtra("source", "from_project_editor");
                        ActivityUtils.startActivityForResult(PaintFragment.this, intent, 100);
                    }
                }
            }
        });
        headBanner.setOnPhotoViewClickListener(new PaintHeadBannerView.OnPhotoViewClickListener() {
            @Override
            public void onPhotoViewClick() {
                onPhotoClick();
            }
        });
        headBanner.setOnTopicViewClickListener(new PaintHeadBannerView.OnTopicViewClickListener() {
            @Override
            public void onTopicViewClick() {
                onTopicClick();
            }
        });
        // Starts LogInActivity for a result under its own request code, after logging both the
        // banner tap and the login entry point.
        headBanner.setOnLogInViewClickListener(new PaintHeadBannerView.OnLogInViewClickListener() {
            @Override
            public void onLogInViewClick() {
                EventLogger.logEvent("topcard_click", "page", "login");
                EventLogger.logEvent("login_enter", "entrance", "topcard");
                Intent intent = new Intent(w(), LogInActivity.class);
                ActivityUtils.startActivityForResult(PaintFragment.this.p(), intent, LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE);
            }
        });

        AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
        // verticalOffset 0 means fully expanded, so scrolling starts if e0() allows it. Offset
        // equal to minus the total range means fully collapsed: with range 300 and offset -300 the
        // sum is 0, so scrolling stops. Offsets in between change nothing.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Activity activity = p();
                // Callbacks can arrive while the Activity returned by p() is going away; the
                // banner is left alone then.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (verticalOffset == 0) {
                    if (e0()) {
                        headBanner.startScroll();
                    }
                } else if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    headBanner.stopScroll();
                }
            }
        });

        pagerAdapter = new CategoryPagerAdapter(v());
        ViewPager viewPager = root.findViewById(R.id.viewpager);
        viewPager.a(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = root.findViewById(R.id.tl_category);
        // Tabs are built from the adapter set just above, so the adapter must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Needs bindViews to have run, because it writes into pagerAdapter. The pager shows whatever
     * list the view model currently holds.
     */
    public void refreshCategories() {
        if (viewModel != null) {
            List<Category> categories = viewModel.getCategories();
            pagerAdapter.setCategories(categories);
        }
        PageStateUtils.update(p(), 0);
    }

    /**
     * Called from the account receiver and the billing observer; it replaces the banner data and
     * then tells the banner to redraw.
     */
    public void refreshBanner() {
        if (viewModel != null) {
            List<BannerItem> mockData = viewModel.getBannerItems();
            headBanner.setData(mockData);
            headBanner.notifyDataChanged();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_paint,
                container,
                false
        );
        bindViews(root);
        observeViewModel();
        return root;
    }

    /**
     * Only request 100, the PaintActivity launch, with result 200 shows the download-failure
     * toast; every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 200) {
            ToastUtils.show(R.string.gvessel_common_toast_download_fail);
        }
    }

    /**
     * The view model is scoped to this fragment. The broadcast manager is obtained here because c
     * registers the receiver on it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = ViewModelProviders.of(this, new ViewModels.Factory(p().getApplication())).get(PaintViewModel.class);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public void setTopicClickListener(TopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        registerLifecycle();
        // One receiver is registered under three filters. The single unregisterReceiver call in i0
        // removes all three, because LocalBroadcastManager drops every filter held by that
        // receiver.
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter("ads_removed"));
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter("login_success"));
        broadcastManager.registerReceiver(accountReceiver, new IntentFilter("logout_success"));
    }

    /**
     * The broadcastManager null check guards the case where onAttach never obtained the manager.
     */
    @Override
    public void i0() {
        super.i0();
        unregisterLifecycle();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(accountReceiver);
        }
    }

    /**
     * The banner's resume and pause follow m0 and n0, so its own playback matches these callbacks.
     */
    @Override
    public void m0() {
        super.m0();
        headBanner.resume();
    }

    @Override
    public void n0() {
        super.n0();
        headBanner.pause();
    }

    /**
     * The host supplies these through the setters; banner photo and topic taps are forwarded to
     * them.
     */
    public interface PhotoClickListener {
        void onClick();
    }

    public interface TopicClickListener {
        void onClick();
    }
}
