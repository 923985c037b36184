/*
 * Hosts two topic pages, all topics and unlocked topics, in a pager with tabs, and shows the coin
 * balance in an action bar. Each balance change reported by the TimeBank listener is compared with
 * the last known balance: a rise plays a coin reward view, a drop plays a small falling-coin
 * animation, and equal or background changes just update the text. The listener is added in
 * onCreateView and removed in onDestroyView. Tapping the get-more area opens the store. The two
 * pages can ask this fragment to switch tabs, and onResume switches to the unlocked page when
 * every topic is unlocked.
 */
package art.color.planet.paint.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.adapter.TopicPagerAdapter;
import art.color.planet.paint.ui.view.CoinRewardView;
import art.color.planet.paint.ui.view.NoSwipeViewPager;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MainActivityViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary:包含全部主题和已解锁主题两个子页面
 */
public class TopicFragment extends RewardCoinFragment {

    /**
     * Page indexes match the order in which initView fills mPagerList; PAGER_UNKNOWN is returned
     * by getCurrentPage before a view exists.
     */
    public static final int PAGER_UNKNOWN = -1;
    public static final int PAGER_POSITION_All_TOPIC = 0;
    public static final int PAGER_POSITION_UNLOCKED_TOPIC = 1;

    /**
     * Balance read when the fragment is constructed and when its view is created; the listener keeps it updated, and
     * each change is measured against it.
     */
    private int coinNumber = TimeBank.getInstance().getValue();

    private FrameLayout actionBarLayout;
    private AppCompatImageView coinIcon;
    private AppCompatImageView subCoinIcon;
    private NoSwipeViewPager mViewPager;
    /**
     * Created once in onCreate and refilled by initView each time the view is rebuilt.
     */
    private List<TopicListBaseFragment> mPagerList;
    private TopicAllFragment mTopicFragmentAll;
    private TopicUnlockedFragment mTopicFragmentUnlocked;
    private int currentPos;
    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberTextView;

    /**
     * Animates only while the fragment is resumed and the get-more layout's tag is not Boolean
     * true; otherwise the new value is written straight to the text.
     */
    private TimeBank.Listener onCoinNumberChangeListener = new TimeBank.Listener() {
        @Override
        public void onChanged(int v) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && (getMoreTagLayout.getTag() == null || !((Boolean) getMoreTagLayout.getTag()))) {
                // Example: balance 100 to 130 calls showAddCoinAnimation(30); 100 to 80 plays the
                // drop animation, which sets the text only when it ends.
                if (coinNumber > v) {
                    showSubCoinAnimation();
                } else if (coinNumber < v) {
                    TopicFragment.this.showAddCoinAnimation(v - coinNumber);
                } else {
                    coinNumberTextView.setText(String.valueOf(v));
                }
            } else {
                coinNumberTextView.setText(String.valueOf(v));
            }
            // Updated after the animation starts, so showAddCoinAnimation still reads the old
            // balance as its starting value.
            coinNumber = v;
        }
    };

    /**
     * Reads the current value of the activity-scoped MainActivityViewModel flag; false when the
     * host is not MainActivity or the value is null.
     */
    private boolean haveNewContentInTopic() {
        boolean haveNewContent = false;
        if (getActivity() instanceof MainActivity) {
            FragmentActivity fragmentActivity = getActivity();
            MainActivityViewModel mainActivityViewModel = ViewModelProviders.of(fragmentActivity,
                    new BaseViewModel.Factory(fragmentActivity.getApplication())).get(MainActivityViewModel.class);
            Boolean value = mainActivityViewModel.getHaveNewContentInTopicLiveData().getValue();
            haveNewContent = value != null && value;
        }
        return haveNewContent;
    }

    /**
     * Supplies the get-more area and balance text view to the RewardCoinFragment base class.
     */
    @Override
    public ViewGroup getGetMoreCoinLayout() {
        return getMoreTagLayout;
    }

    @Override
    public AppCompatTextView getCoinNumberView() {
        return coinNumberTextView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        initView(view);
        // Re-read here because the balance may have changed while no view, and so no listener,
        // existed.
        coinNumber = TimeBank.getInstance().getValue();
        coinNumberTextView.setText(String.valueOf(coinNumber));
        // Must be paired with removeListener in onDestroyView; the listener writes to views of
        // this layout.
        TimeBank.getInstance().addListener(onCoinNumberChangeListener);
        return view;
    }

    private void initView(View rootView) {

        mViewPager = (NoSwipeViewPager) rootView.findViewById(R.id.viewpager);
        mTopicFragmentAll = new TopicAllFragment();
        mTopicFragmentAll.setChangeToTopicUnlockedFragmentListener(new TopicAllFragment.ChangeToTopicUnlockedListener() {
            @Override
            public void onTopicUnlocked() {
                // Jumps without animation, then brings the unlocked list back to its first item.
                mViewPager.setCurrentItem(PAGER_POSITION_UNLOCKED_TOPIC, false);
                if (mTopicFragmentUnlocked != null) {
                    mTopicFragmentUnlocked.scrollToTop();
                }
            }
        });
        mTopicFragmentUnlocked = new TopicUnlockedFragment();
        mTopicFragmentUnlocked.setChangeToTopicAllFragmentListener(new TopicUnlockedFragment.ChangeToTopicAllListener() {
            @Override
            public void onChangeToTopicAll() {
                mViewPager.setCurrentItem(PAGER_POSITION_All_TOPIC, false);
            }
        });
        // Cleared first so a rebuilt view does not append a second pair of pages.
        mPagerList.clear();
        mPagerList.add(mTopicFragmentAll); // 0
        mPagerList.add(mTopicFragmentUnlocked); // 1
        TopicPagerAdapter adapter = new TopicPagerAdapter(getChildFragmentManager(), mPagerList);
        // Keeps every page alive when offscreen, so neither page's view is destroyed on a tab
        // switch.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        mViewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Removes the listeners setupWithViewPager installed, so the listener below switches pages
        // without a smooth scroll.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        actionBarLayout = (FrameLayout) rootView.findViewById(R.id.action_bar_layout);
        coinIcon = (AppCompatImageView) rootView.findViewById(R.id.coin_icon);
        subCoinIcon = (AppCompatImageView) rootView.findViewById(R.id.sub_coin_icon);

        getMoreTagLayout = (RelativeLayout) rootView.findViewById(R.id.get_more_tag_layout);
        getMoreTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent storeIntent = new Intent(requireContext(), StoreActivity.class);
                ActivityUtils.startActivity(TopicFragment.this, storeIntent);
                // Logs a store_show event with position "selection".
                Analytics.logFlurryEventPairs("store_show", "position", "selection");
            }
        });
        coinNumberTextView = (AppCompatTextView) rootView.findViewById(R.id.coin_number_text);
    }

    /**
     * Adds a CoinRewardView on top of the activity's root_view frame, counting up from the old
     * balance by increase, and removes it when its animation completes; does nothing if the
     * fragment is detached or increase is not positive.
     */
    private void showAddCoinAnimation(int increase) {
        if (actionBarLayout != null && coinIcon != null && increase > 0) {
            if (getContext() == null || getActivity() == null) {
                return;
            }
            CoinRewardView coinRewardView = new CoinRewardView(getContext(), coinNumber, increase, getMoreTagLayout, coinNumberTextView);
            FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.root_view);
            rootView.addView(coinRewardView);
            coinRewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
                @Override
                public void onComplete() {
                    rootView.removeView(coinRewardView);
                }
            });
        }
    }

    /**
     * Shows the sub-coin icon, waits 1400 ms, then over 333 ms fades it out while moving it 10 dp
     * right and 20 dp up.
     */
    private void showSubCoinAnimation() {
        if (subCoinIcon == null) {
            return;
        }
        // Cancelling first lets a new drop restart the animation instead of stacking on one still
        // running.
        subCoinIcon.animate().cancel();
        subCoinIcon.setVisibility(View.VISIBLE);
        subCoinIcon.animate()
                .alpha(0)
                .translationX(UiUtils.dpToPx(10f))
                .translationY(UiUtils.dpToPx(-20f))
                .setStartDelay(1400)
                .setDuration(333)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets visibility, alpha and translation so the next run starts from the
                        // same place, then shows the balance as it is now.
                        subCoinIcon.setVisibility(View.GONE);
                        subCoinIcon.setAlpha(1f);
                        subCoinIcon.setTranslationX(0);
                        subCoinIcon.setTranslationY(0);
                        coinNumberTextView.setText(String.valueOf(TimeBank.getInstance().getValue()));
                    }
                })
                .start();
    }

    /**
     * Switches to the all-topics page only when the activity's new-content flag is true.
     */
    public void changeToAllTopicWhenHaveNewContent() {
        if (haveNewContentInTopic()) {
            mViewPager.setCurrentItem(PAGER_POSITION_All_TOPIC, false);
        }
    }

    /**
     * Asks the all-topics page to refresh its list only while there is new content.
     */
    public void doRefreshAllTopicFragment() {
        if (haveNewContentInTopic()) {// 提示有新
            mTopicFragmentAll.doRefreshRecyclerView();
        }
    }

    /**
     * Returns PAGER_UNKNOWN until the view has been created.
     */
    public int getCurrentPage() {
        if (mViewPager == null) {
            return PAGER_UNKNOWN;
        }
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TimeBank.getInstance().removeListener(onCoinNumberChangeListener);
    }

    /**
     * Public entry that runs the same check as changeToAllTopicWhenHaveNewContent.
     */
    public void onPageSelected() {
        changeToAllTopicWhenHaveNewContent();
    }

    /**
     * When the all-topics page reports that every topic is unlocked, the unlocked page is shown
     * instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mTopicFragmentAll.isAllUnlocked()) {
            mViewPager.setCurrentItem(PAGER_POSITION_UNLOCKED_TOPIC, false);
        }
    }
}
