/*
 * Shows the user's paintings in a tabbed ViewPager whose pages are built from the groups emitted
 * by MyArtViewModel, and opens a tapped painting in the preview screen when its thumbnail file
 * exists, or in the painting screen otherwise. The view model is created in onAttach and
 * pagerItemList in onCreate, so both exist before onCreateView builds the adapter and starts
 * observing. Each LiveData update refills that same list in place and notifies the adapter. The
 * fragment remembers the last opened item id and the page shown at onStop, and on the next update
 * moves the pager to whichever tab the item now sits in.
 */
package art.color.planet.paint.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.ItemClickListener;
import art.color.planet.paint.ui.adapter.ItemGroup;
import art.color.planet.paint.ui.adapter.MyArtPagerAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.MyArtViewModel;
import art.color.planet.paint.utils.ActivityUtils;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyArtFragment extends RewardCoinFragment {

    /**
     * Indexes used both as pager pages and as positions in pagerItemList, so
     * checkClickedItemStatusChanged needs the list to hold at least three groups.
     */
    private static final int PAGER_POSITION_IN_PROGRESS = 1;
    private static final int PAGER_POSITION_FINISHED = 2;

    private ViewPager viewPager;
    private MyArtPagerAdapter pagerAdapter;

    private MyArtViewModel myArtViewModel;
    private ChangeToPaintFragmentListener changeToPaintFragmentListener;

    /**
     * Page saved in onStop and checked on the next data update; it stays 0 until the first onStop,
     * and 0 matches neither branch, so no tab switch happens before then.
     */
    private int pagerPosition;
    private List<ItemGroup> pagerItemList;

    /**
     * Id of the last opened item; after onPagerChanged(0) it is null, and then TextUtils.equals
     * matches no item whose id is non-null.
     */
    private String clickedItemId;

    public void setChangeToPaintFragmentListener(ChangeToPaintFragmentListener changeToPaintFragmentListener) {
        this.changeToPaintFragmentListener = changeToPaintFragmentListener;
    }

    private View.OnClickListener contentEmptyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a listener has been set.
            if (changeToPaintFragmentListener != null) {
                changeToPaintFragmentListener.onChangeToPaint();
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, PaintWorkItem paintWorkItem) {

            // Stored before launching so that the data update arriving on return can find which
            // group the item ended up in.
            clickedItemId = paintWorkItem.getItemId();
            File previewFile = PaintFiles.getThumbnailFile(paintWorkItem.getItemId());

            // An existing thumbnail decides between the preview screen and the painting screen;
            // both get the same "from_me" source tag.
            if (previewFile.exists()) {
                OilPreviewActivity.startPreviewActivity(getActivity(), paintWorkItem, "from_me");
            } else {
                Intent intent = new Intent(getActivity(), PaintActivity.class);
                intent.putExtra("data_item", paintWorkItem);
                intent.putExtra("source", "from_me");
                ActivityUtils.startActivity(getActivity(), intent);
            }

        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        myArtViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(
                getActivity().getApplication())).get(MyArtViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the list outlives view recreation and each new
        // adapter receives the same instance.
        pagerItemList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_my_art, container, false);

        initView(view);
        subscribeUi();

        return view;
    }

    private void initView(final View view) {

        viewPager = view.findViewById(R.id.viewpager);

        pagerAdapter = new MyArtPagerAdapter(this, pagerItemList, itemClickListener, contentEmptyOnClickListener);
        viewPager.setAdapter(pagerAdapter);

        // Keeps every page alive, using the adapter's count at setup time, so pages are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Closes any open delete layout when the user moves to another page.
                pagerAdapter.hideDeleteLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Removes the listener that setupWithViewPager installed, so that tab taps go through the
        // listener below, which jumps to the page without a smooth scroll.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void onMyArtChanged(List<ItemGroup> myArtDaoList) {
        // Refilled in place rather than replaced, because the adapter was built with this list
        // instance.
        pagerItemList.clear();
        pagerItemList.addAll(myArtDaoList);
        pagerAdapter.notifyDataSetChanged();

        // Runs after the adapter is notified, so the page it switches to already shows the new
        // groups.
        checkClickedItemStatusChanged();
    }

    // Moves to the other tab when the last clicked item now belongs there.
    private void checkClickedItemStatusChanged() {
        // Example: the user opens an item from the in-progress page (1), onStop saves 1, and the
        // item is finished; the next update lists it in group 2, so the pager moves to 2 and
        // pagerPosition becomes 2, which stops a second switch on later updates.
        if (pagerPosition == PAGER_POSITION_IN_PROGRESS) {

            ItemGroup completedGroup = pagerItemList.get(PAGER_POSITION_FINISHED);

            for (PaintWorkItem item : completedGroup.getItems()) {
                if (TextUtils.equals(clickedItemId, item.getItemId())) {
                    pagerPosition = PAGER_POSITION_FINISHED;
                    viewPager.setCurrentItem(PAGER_POSITION_FINISHED);
                    break;
                }
            }

        } else if (pagerPosition == PAGER_POSITION_FINISHED) {

            // Searches the in-progress group (index 1) for the item last opened from the finished
            // page.
            ItemGroup completedGroup = pagerItemList.get(PAGER_POSITION_IN_PROGRESS);

            for (PaintWorkItem item : completedGroup.getItems()) {
                if (TextUtils.equals(clickedItemId, item.getItemId())) {
                    pagerPosition = PAGER_POSITION_IN_PROGRESS;
                    viewPager.setCurrentItem(PAGER_POSITION_IN_PROGRESS);
                    break;
                }
            }
        }
    }

    private void subscribeUi() {

        // Tied to the view's lifecycle, so the observer is removed with the view and a new view
        // gets the latest value again.
        myArtViewModel.getMyArt().observe(getViewLifecycleOwner(), new Observer<List<ItemGroup>>() {
            @Override
            public void onChanged(List<ItemGroup> myArtDaoList) {
                onMyArtChanged(myArtDaoList);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

        pagerPosition = viewPager.getCurrentItem();
    }

    public void onPagerChanged(int pagerPosition) {
        // Position 0 clears the remembered item, so later updates stop moving the tabs.
        if (pagerPosition == 0) {
            clickedItemId = null;
        }

        // Null until onCreateView has built the adapter.
        if (pagerAdapter != null) {
            pagerAdapter.hideDeleteLayout();
        }
    }

    public interface ChangeToPaintFragmentListener {
        void onChangeToPaint();
    }

}
