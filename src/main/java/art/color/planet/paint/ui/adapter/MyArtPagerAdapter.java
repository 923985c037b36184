/*
 * ViewPager adapter in which each page shows one group of paint work items, either in its own grid
 * RecyclerView with a MyArtListAdapter or as an empty view. instantiateItem builds a new PagerPage
 * each time, records it by position, and returns the page's root view as the key that
 * isViewFromObject compares by identity. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged makes the pager destroy and rebuild every page from the current group list.
 * hideDeleteLayout closes the open delete overlay on every recorded page.
 */
package art.color.planet.paint.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import art.color.planet.oil.paint.canvas.number.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyArtPagerAdapter extends PagerAdapter {

    private Fragment fragment;
    private List<ItemGroup> pagerItemList;
    private ItemClickListener itemClickListener;
    private View.OnClickListener emptyViewClickListener;
    /**
     * Pages keyed by position. Instantiating a position again replaces its entry, and destroyItem
     * does not remove entries.
     */
    private Map<Integer, PagerPage> positionWithViewHolderMap = new HashMap<>();

    public MyArtPagerAdapter(Fragment fragment, List<ItemGroup> pagerItemList, ItemClickListener itemClickListener, View.OnClickListener emptyViewClickListener) {

        this.fragment = fragment;
        this.pagerItemList = pagerItemList;
        this.itemClickListener = itemClickListener;
        this.emptyViewClickListener = emptyViewClickListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view that instantiateItem returned, so removing it detaches the
        // whole page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pagerItemList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With an empty list this returns null instead of indexing into the list.
        if (pagerItemList.size() > 0) {
            return pagerItemList.get(position).getName();
        } else {
            return null;
        }
    }

    public void hideDeleteLayout() {
        for (PagerPage pagerPage : positionWithViewHolderMap.values()) {
            if (pagerPage != null) {
                pagerPage.adapter.changeLongPressViewHolder(null);
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PagerPage pagerPage = new PagerPage(container);
        positionWithViewHolderMap.put(position, pagerPage);
        container.addView(pagerPage.pageView);
        // Items are copied into the page's own list, so later changes to the group's list only
        // show once the page is built again.
        pagerPage.bindItems(pagerItemList.get(position).getItems());
        return pagerPage.pageView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treating every page as gone makes notifyDataSetChanged rebuild all pages, not just those
        // whose data changed.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    private class PagerPage {


        private void bindItems(List<PaintWorkItem> items) {
            replaceItems(items);
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }

        private void replaceItems(List<PaintWorkItem> items) {
            this.items.clear();
            // The list object shared with MyArtListAdapter stays the same; only its contents
            // change, and bindItems then notifies the adapter.
            this.items.addAll(items);
        }

        private void updateEmptyState() {
            if (items.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        private List<PaintWorkItem> items = new ArrayList<>();
        private View pageView;
        private RecyclerView recyclerView;
        private View emptyView;
        private MyArtListAdapter adapter;

        private PagerPage(ViewGroup pagerPager) {
            // Uses the fragment's context for inflating and resources, so the fragment must be
            // attached whenever a page is built.
            Context context = fragment.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            pageView = inflater.inflate(R.layout.my_art_pager_layout, pagerPager, false);
            recyclerView = pageView.findViewById(R.id.rl_content);
            // The number of grid columns comes from an integer resource.
            GridLayoutManager layoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.paint_list_span_count));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            int dp3 = context.getResources().getDimensionPixelSize(R.dimen.paint_list_item_interval);
            // The same spacing resource is used on all four sides of each item.
            recyclerView.addItemDecoration(new PaintCategoryListAdapter.CategoryItemDecoration(dp3, dp3, dp3, dp3));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Any scroll in this page's grid closes its open delete overlay.
                    adapter.changeLongPressViewHolder(null);
                }
            });

            adapter = new MyArtListAdapter(fragment, items);
            adapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
            emptyView = pageView.findViewById(R.id.ll_content_empty);
            emptyView.setOnClickListener(emptyViewClickListener);
        }


    }

}
