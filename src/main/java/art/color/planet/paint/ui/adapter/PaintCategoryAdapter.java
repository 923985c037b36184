/*
 * Backs a ViewPager whose page 0 is For You, page 1 is Daily, and each later page shows one
 * channel from the stored list. Fragments built by getItem are kept in a sparse array keyed by
 * position until destroyed. That lets page selection turn preloading on for the new page and off
 * for the previous one, and lets app-bar state reach every live page. The pager shows no pages
 * until updateData is first called. Later calls rebuild the pages only when channel ids or
 * localized names change. Selecting a page also logs a channel click to two analytics sinks.
 */
package art.color.planet.paint.ui.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.ui.fragment.DailyFragment;
import art.color.planet.paint.ui.fragment.ForYouFragment;
import art.color.planet.paint.ui.fragment.LibraryCategoryFragment;
import art.color.planet.paint.ui.fragment.PaintCategoryListFragment;
import art.color.planet.paint.ui.view.refreshrecyclerview.AppBarStateChangeListener;
import art.color.planet.paint.utils.UiUtils;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class PaintCategoryAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    
    public static final int LIBRARY_INDEX_FORYOU = 0;
    public static final int LIBRARY_INDEX_DAILY = 1;
    
    private final List<ChannelDataEntity> channelDataEntityList = new ArrayList<>();
    /**
     * Holds only fragments that exist right now: getItem adds them and destroyItem removes them,
     * so a missing position means that page has no fragment.
     */
    private final SparseArray<Object> itemArray = new SparseArray<>();
    /**
     * The last selected page, starting at 0. getItem compares against it so that a fragment
     * created for the already-selected page still gets preload enabled, for example the For You
     * page on first display.
     */
    private int currentPosition = 0;
    /**
     * Read by onPageSelected to report the Daily tab as "daily red" rather than "daily".
     */
    public static boolean showDailyBadge;
    /**
     * Stays false until the first updateData call. Until then getCount reports zero pages, even
     * though the two fixed pages need no data.
     */
    private boolean didSetData = false;
    
    public PaintCategoryAdapter(FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
    
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        // Drops the entry so later preload and app-bar calls skip fragments the pager has torn
        // down.
        itemArray.remove(position);
    }
    
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treating every fragment as gone makes notifyDataSetChanged rebuild all pages, so a
        // changed or reordered channel list never keeps stale fragments at old positions.
        return POSITION_NONE;
    }
    
    @Override
    public int getCount() {
        if (!didSetData) {
            return 0;
        }
        
        //default 2: foryou page and daily page
        return 2 + channelDataEntityList.size();
    }
    
    @Override
    public Fragment getItem(int position) {
        PaintCategoryListFragment fragment;
        if (position == 0) {
            fragment = ForYouFragment.newInstance();
        } else if (position == 1) {
            fragment = new DailyFragment();
        } else {
            // Channel pages are offset by the two fixed pages; position 5 reads channel index 3.
            fragment = LibraryCategoryFragment.newInstance(channelDataEntityList.get(position - 2));
        }
        itemArray.append(position, fragment);
        
        // Runs after the fragment is stored in itemArray, because enablePreload looks it up there.
        if (position == currentPosition) {
            enablePreload(currentPosition);
        }
        return fragment;
    }
    
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if (position == 0) {
            title = AppContext.getContext().getResources().getString(R.string.gvessel_mainpage_category_foryou);
        } else if (position == 1) {
            title = AppContext.getContext().getResources().getString(R.string.gvessel_mainpage_category_daily);
        } else {
            title = UiUtils.pickLocalized(channelDataEntityList.get(position - 2).getChannelData().name);
        }
        
        return title;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    private void enablePreload(int position) {
        // For a position with no live fragment, get returns null, the instanceof check fails, and
        // nothing happens.
        final Object item = itemArray.get(position);
        if (item instanceof PaintCategoryListFragment) {
            PaintCategoryListFragment fragment = (PaintCategoryListFragment) item;
            fragment.enablePreload();
        }
    }
    
    private void disablePreload(int position) {
        final Object item = itemArray.get(position);
        if (item instanceof PaintCategoryListFragment) {
            PaintCategoryListFragment fragment = (PaintCategoryListFragment) item;
            fragment.disablePreload();
        }
    }
    
    public void noticeAppbarStateChange(AppBarStateChangeListener.State state) {
        if (itemArray.size() == 0) {
            return;
        }
        for (int i = 0; i < itemArray.size(); i++) {
            Object item = itemArray.valueAt(i);
            if (item instanceof PaintCategoryListFragment) {
                PaintCategoryListFragment fragment = (PaintCategoryListFragment) item;
                fragment.noticeAppBarStateChange(state);
            }
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // Called before currentPosition is updated, so disablePreload still targets the page being
        // left.
        enablePreload(position);
        disablePreload(currentPosition);

        currentPosition = position;
        
        String channelName = "";
        String channelId = "";
        if (position == 0) {
            channelName = "for you";
            channelId = "for_you";
        } else if (position == 1) {
            channelName = showDailyBadge ? "daily red" : "daily";
            channelId = "daily";
            // Records in DailyFragment's shared static that Daily was reached through the tab bar.
            DailyFragment.DAILY_SHOW_ENTRANCE = "channel";
        } else {
            channelName = "else channel";
            final ChannelDataEntity channelDataEntity = channelDataEntityList.get(position - 2);
            // A null entry in the list is logged with an empty id instead of failing.
            channelId = channelDataEntity == null ? "" : channelDataEntity.getChannelId();
        }
        
        ServerBehaviorLogger.logChannelClick(channelId);
        Analytics.logFlurryEventPairs("channel_click", "channel", channelName);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    /**
     * Returns true when the list was replaced and the pager told to rebuild, and false when
     * nothing changed.
     */
    public boolean updateData(List<ChannelDataEntity> data) {
        // The first call is always accepted, even with an empty list. It moves getCount from 0 to
        // 2 plus the list size.
        if (!didSetData) {
            didSetData = true;
            channelDataEntityList.clear();
            channelDataEntityList.addAll(data);
            notifyDataSetChanged();
            return true;
        }
    
        boolean hasDifference = false;
        if (channelDataEntityList.size() != data.size()) {
            hasDifference = true;
        } else {
            // Compares the lists index by index on id and localized name, so order matters: [a, b]
            // against [b, a] differs at index 0 and triggers a rebuild.
            for (int i = 0; i < channelDataEntityList.size(); i++) {
                if (!TextUtils.equals(channelDataEntityList.get(i).getChannelId(), data.get(i).getChannelId())
                        || !TextUtils.equals(UiUtils.pickLocalized(channelDataEntityList.get(i).getChannelData().name),
                        UiUtils.pickLocalized(data.get(i).getChannelData().name))) {
                    hasDifference = true;
                    break;
                }
            }
        }
        
        if (hasDifference) {
            channelDataEntityList.clear();
            channelDataEntityList.addAll(data);
            notifyDataSetChanged();
            return true;
        }
        
        return false;
    }
}
