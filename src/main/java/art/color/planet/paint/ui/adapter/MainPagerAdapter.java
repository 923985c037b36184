/*
 * Builds the main screen's five pages in a fixed order: paint channel, topics, my photo, my art
 * and me. Each page pairs a fragment with a tab listener that logs a "tab_click" analytics event,
 * plus an icon and a title. The ViewPager and the navigation view read these by index. All
 * fragments are created once in the constructor, so getItem and getCurrentFragment hand back the
 * same instances. Callbacks on the paint channel and my art fragments jump between tabs through
 * setCurrentPosition. The listener from getMainPagerPositionListener forwards page changes to the
 * my photo, my art and topic fragments.
 */
package art.color.planet.paint.ui.adapter;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.fragment.MeFragment;
import art.color.planet.paint.ui.fragment.MyArtFragment;
import art.color.planet.paint.ui.fragment.MyPhotoFragment;
import art.color.planet.paint.ui.fragment.PaintChannelFragment;
import art.color.planet.paint.ui.fragment.TopicFragment;
import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends BaseMainPagerAdapter {


    /**
     * These indexes must match the order in which the constructor adds items: paint is 0, topic 1,
     * my photo 2, my art 3, and the MeFragment page 4.
     */
    private static final int MY_ART_FRAGMENT_POS = 3;
    private static final int MY_PHOTO_FRAGMENT_POS = 2;
    private static final int PAINT_FRAGMENT_POS = 0;
    private static final int SETTINGS_FRAGMENT_POS = 4;
    public static final int TOPIC_FRAGMENT_POS = 1;


    private List<MainPagerAdapter.PagerItem> pagerItemList = new ArrayList<>();
    /**
     * Both the my photo and my art fragments hear about every page change. The topic fragment is
     * only told when position 1 becomes the current page.
     */
    private PositionListener mainPagerPositionListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position) {
            if (myPhotoFragment != null) {
                myPhotoFragment.onPagerChanged(position);
            }
            if (myArtFragment != null) {
                myArtFragment.onPagerChanged(position);
            }
            if (topicFragment != null) {

                if (position == TOPIC_FRAGMENT_POS) {
                    topicFragment.onPageSelected();
                }
            }
        }
    };
    private MyPhotoFragment myPhotoFragment;
    private PaintChannelFragment paintChannelFragment;
    private TopicFragment topicFragment;
    private MyArtFragment myArtFragment;

    public MainPagerAdapter(@NonNull FragmentManager fm, ViewPager viewPager) {
        super(fm, viewPager);

        paintChannelFragment = new PaintChannelFragment();
        paintChannelFragment.setChangeToMyPhotoFragmentListener(new PaintChannelFragment.ChangeToMyPhotoFragmentListener() {
            @Override
            public void onChangeToMyPhoto() {
                // setCurrentPosition jumps without animation and also updates the navigation
                // view's selection.
                setCurrentPosition(MY_PHOTO_FRAGMENT_POS);
                    Analytics.logFlurryEventPairs("topcard_click", "page", "photo");
            }
        });
        paintChannelFragment.setChangeToTopicFragmentListener(new PaintChannelFragment.ChangeToTopicFragmentListener() {
            @Override
            public void onChangeToTopic() {
                setCurrentPosition(TOPIC_FRAGMENT_POS);
                Analytics.logFlurryEventPairs("topcard_click", "page", "selection");
            }
        });
        pagerItemList.add(new MainPagerAdapter.PagerItem(paintChannelFragment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logFlurryEventPairs("tab_click", "page", "library");
            }
        }, R.drawable.ic_paint_tap_selector, R.string.gvessel_mainpage_navbar_paint));

        this.topicFragment = new TopicFragment();
        // This is the only page built with the five-argument constructor, so it is the only one
        // whose layoutResId is not -1.
        pagerItemList.add(new MainPagerAdapter.PagerItem(topicFragment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logFlurryEventPairs("tab_click", "page", "selection");
                // Only a tap on the tab that is already selected goes beyond logging. The topic
                // fragment's current page (1 or 0) then picks between going back and refreshing.
                if (view.isSelected()) {
                    if (topicFragment.getCurrentPage() == 1) { //第二层回到第一层
                        topicFragment.changeToAllTopicWhenHaveNewContent();
                    } else if (topicFragment.getCurrentPage() == 0) { //第一层重新刷新
                        topicFragment.doRefreshAllTopicFragment();
                    }
                }
            }
        }, R.drawable.ic_topic_tap_selector, R.string.gvessel_mainpage_navbar_topic, R.layout.layout_item_navigation_item_view_with_red_dot));


        myPhotoFragment = new MyPhotoFragment();
        pagerItemList.add(new MainPagerAdapter.PagerItem(myPhotoFragment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logFlurryEventPairs("tab_click", "page", "myphoto");
            }
        }, R.drawable.ic_my_photo_tap_selector, R.string.gvessel_mainpage_navbar_myphoto));

        myArtFragment = new MyArtFragment();
        myArtFragment.setChangeToPaintFragmentListener(new MyArtFragment.ChangeToPaintFragmentListener() {
            @Override
            public void onChangeToPaint() {
                setCurrentPosition(PAINT_FRAGMENT_POS);
            }
        });
        pagerItemList.add(new MainPagerAdapter.PagerItem(myArtFragment,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.logFlurryEventPairs("tab_click", "page", "myart");
                    }
                },
                R.drawable.ic_my_art_tap_selector, R.string.gvessel_mainpage_navbar_my_art));

        // MeFragment is not kept in a field, so the position listener and updateDataOnCloseSplash
        // never reach it.
        pagerItemList.add(new MainPagerAdapter.PagerItem(new MeFragment(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logFlurryEventPairs("tab_click", "page", "me");

            }
        }, R.drawable.ic_me_tap_selector, R.string.gvessel_mainpage_navbar_me));

    }

    @Override
    public int getCount() {
        return pagerItemList.size();
    }

    public Fragment getCurrentFragment() {
        // Uses the pager's current item as the index, so it relies on the pager never pointing
        // past the five items.
        return pagerItemList.get(getCurrentPosition()).fragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor, not a new fragment for each call.
        return pagerItemList.get(position).fragment;
    }

    public PositionListener getMainPagerPositionListener() {
        return mainPagerPositionListener;
    }

    @Override
    public int getNavigationDrawableDecoration(int position) {
        return pagerItemList.get(position).layoutResId;
    }

    @DrawableRes
    @Override
    public int getNavigationDrawableResourceId(int position) {
        return pagerItemList.get(position).iconResId;
    }

    @Override
    public View.OnClickListener getNavigationOnClickListener(int position) {
        return pagerItemList.get(position).clickListener;
    }

    @StringRes
    @Override
    public int getNavigationTextResourceId(int position) {
        return pagerItemList.get(position).titleResId;
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }


    @Override
    public void updateDataOnCloseSplash() {
        // Compared by identity, so the category and banner data refresh only when the paint
        // channel page is showing. Any other page does nothing.
        Fragment fragment = pagerItemList.get(getCurrentPosition()).fragment;

        if (fragment == paintChannelFragment) {
            paintChannelFragment.updateCategoryData();
            paintChannelFragment.updateHeadBannerData();
        }


    }
}
