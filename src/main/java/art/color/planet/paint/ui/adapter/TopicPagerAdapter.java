/*
 * Feeds a ViewPager a fixed list of prebuilt TopicListBaseFragment pages and their titles.
 */
package art.color.planet.paint.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import art.color.planet.paint.ui.fragment.TopicListBaseFragment;

import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter {

    private List<TopicListBaseFragment> mFragmentList;

    public TopicPagerAdapter(@NonNull FragmentManager fm, List<TopicListBaseFragment> fragmentList) {
        // With this behaviour, off-screen pages stop at STARTED and only the visible page reaches
        // RESUMED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // Returns the prebuilt instance; FragmentPagerAdapter calls getItem only when no fragment
        // is already attached for that position.
        return mFragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title comes from each fragment's own getFragmentTitle.
        return mFragmentList.get(position).getFragmentTitle();
    }
}
