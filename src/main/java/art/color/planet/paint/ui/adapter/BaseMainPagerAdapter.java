/*
 * Abstract pager adapter that links a ViewPager to a MainNavigationView. Subclasses supply, for
 * each position, a tab click listener, a title, an icon and an optional item layout.
 * setMainNavigationView hands this adapter to the navigation view. setCurrentPosition then moves
 * the pager and mirrors the selection on that view. PagerItem bundles one page's fragment with
 * those navigation attributes.
 */
package art.color.planet.paint.ui.adapter;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.paint.ui.view.MainNavigationView;

public abstract class BaseMainPagerAdapter extends FragmentStatePagerAdapter {
    private ViewPager viewPager;
    /**
     * Stays null until setMainNavigationView receives a non-null view, so every use must be
     * null-checked as setCurrentPosition does.
     */
    MainNavigationView mainNavigationView;

    public BaseMainPagerAdapter(@NonNull FragmentManager fm, @NonNull ViewPager viewPager) {
        // With this behavior only the visible fragment is resumed; the other pages are held at
        // STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPager = viewPager;

    }

    public abstract View.OnClickListener getNavigationOnClickListener(int position);

    @StringRes
    public abstract int getNavigationTextResourceId(int position);


    @DrawableRes
    public abstract int getNavigationDrawableResourceId(int position);

    @LayoutRes
    public abstract int getNavigationDrawableDecoration(int position);

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        // Passing false jumps straight to the page without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
        if (mainNavigationView != null) {
            mainNavigationView.selectItem(position);
        }
    }

    public void setMainNavigationView(MainNavigationView mainNavigationView) {
        // A null argument is ignored, so a view that is already attached stays attached.
        if (mainNavigationView == null) {
            return;
        }
        this.mainNavigationView = mainNavigationView;
        mainNavigationView.setPagerAdapter(this);
    }

    public abstract void updateDataOnCloseSplash();

    public static class PagerItem {
        public Fragment fragment;
        public View.OnClickListener clickListener;
        @DrawableRes
        public int iconResId;
        @StringRes
        public int titleResId;
        @LayoutRes
        public int layoutResId;

        public PagerItem(Fragment fragment, View.OnClickListener clickListener, int iconResId, int titleResId) {
            this.fragment = fragment;
            this.clickListener = clickListener;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            // -1 means the item has no decoration layout, and getNavigationDrawableDecoration
            // passes it on as is.
            this.layoutResId = -1;
        }

        public PagerItem(Fragment fragment, View.OnClickListener clickListener, int iconResId, int titleResId, @LayoutRes int layoutResId) {
            this.fragment = fragment;
            this.clickListener = clickListener;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.layoutResId = layoutResId;
        }
    }
}
