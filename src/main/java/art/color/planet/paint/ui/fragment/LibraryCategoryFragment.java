/*
 * Shows the paintings of one channel, whose ChannelDataEntity arrives as a Serializable fragment
 * argument read in onCreate. Local, newer and older pages are requested from a fragment-scoped
 * PaintChannelListViewModel. Each answer returns through one of three callbacks set up in
 * subscribeData, and those callbacks pass the converted list to the base class's refresh methods.
 * After a local load, a refresh is started if the channel's request date is not today's date.
 * Paint updates rebuild the list right away when resumed, otherwise on the next onResume.
 */
package art.color.planet.paint.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.PaintChannelListViewModel;
import art.color.planet.paint.utils.UiUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LibraryCategoryFragment extends PaintCategoryListFragment {

    private static final String CHANNEL_DATA = "channel_data";

    private ChannelDataEntity channelDataEntity;
    private PaintChannelListViewModel paintChannelListViewModel;
    private PaintChannelListViewModel.PaintListCallback queryLocalDataListener;
    private PaintChannelListViewModel.PaintListCallback queryNewDataListener;
    private PaintChannelListViewModel.PaintListCallback queryMoreDataListener;

    /**
     * The entity is stored under CHANNEL_DATA and read back in onCreate, so it survives fragment
     * recreation through the arguments bundle.
     */
    public static LibraryCategoryFragment newInstance(ChannelDataEntity dataEntity) {
        LibraryCategoryFragment instance = new LibraryCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHANNEL_DATA, dataEntity);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Uses the channel id as the item type tag, so it needs channelDataEntity to be non-null.
     */
    private List<PaintCategoryListAdapter.ListItem> paintItemsToListItems(List<PaintItem> paintItems) {
        return toListItems(toPaintWorkItems(paintItems, channelDataEntity.getChannelId()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the entity stays null; queryLocalData then returns early.
        if (args != null) {
            Serializable serializable = args.getSerializable(CHANNEL_DATA);
            channelDataEntity = (ChannelDataEntity) serializable;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the callbacks bound to this view so results arriving after the view is destroyed
        // are not delivered through them.
        queryLocalDataListener = queryNewDataListener = queryMoreDataListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a rebuild that refreshPartPaintList deferred while the fragment was not resumed.
        if (needRebuildWholePaintData) {
            needRebuildWholePaintData = false;
            paintChannelListViewModel.rebuildWholePaintData(queryLocalDataListener);
        }
    }

    @Override
    protected void queryLocalData() {
        if(channelDataEntity == null) {
            return;
        }
        // Setting the channel on the view model is also what starts the local load, answered
        // through queryLocalDataListener.
        paintChannelListViewModel.setChannelDataEntity(channelDataEntity, queryLocalDataListener);
    }

    @Override
    protected void queryMoreData() {
        paintChannelListViewModel.queryOldData(queryMoreDataListener);
    }

    @Override
    protected void queryNewData() {
        paintChannelListViewModel.queryNewData(queryNewDataListener);
    }

    @Override
    protected void refreshPartPaintList(@NonNull Map<String, PaintDataEntity> updatedItemMap) {
        // The update map is not inspected; the list is rebuilt from local data immediately when
        // resumed, otherwise the flag postpones it to onResume.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            paintChannelListViewModel.rebuildWholePaintData(queryLocalDataListener);
        } else {
            needRebuildWholePaintData = true;
        }
    }

    @Override
    protected void subscribeData() {
        super.subscribeData();
        paintChannelListViewModel = new ViewModelProvider(this, new BaseViewModel.Factory(requireActivity().getApplication())).get(PaintChannelListViewModel.class);
        queryLocalDataListener = new PaintChannelListViewModel.PaintListCallback() {
            @Override
            public void onPaintListResult(boolean success, int localCount, List<PaintItem> resultItems, boolean isRefresh) {
                refreshViewAfterLoadLocalData(success, paintItemsToListItems(resultItems));
                // When the channel's stored request date differs from today's date, for example
                // data last requested on an earlier day, a refresh is started to fetch new items
                // after the local list is shown.
                if (!TextUtils.equals(channelDataEntity.getRequestDate(), UiUtils.currentDate())) {
                    recyclerView.refresh(true);
                }
            }
        };
        queryNewDataListener = new PaintChannelListViewModel.PaintListCallback() {
            @Override
            public void onPaintListResult(boolean success, int requestCount, List<PaintItem> resultItems, boolean hasMore) {
                refreshViewAfterQueryNewData(success, requestCount, paintItemsToListItems(resultItems), hasMore);
            }
        };
        queryMoreDataListener = new PaintChannelListViewModel.PaintListCallback() {
            @Override
            public void onPaintListResult(boolean success, int requestCount, List<PaintItem> resultItems, boolean hasMore) {
                refreshViewAfterQueryMoreData(success, paintItemsToListItems(resultItems), hasMore);
            }
        };
    }
}
