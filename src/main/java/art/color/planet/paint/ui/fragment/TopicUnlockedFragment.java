/*
 * Shows unlocked topics in a grid fed by a fragment-scoped TopicUnlockedViewModel, and swaps in an
 * empty view when the list is null or empty. Tapping a topic opens TopicDetailActivity with the
 * topic's id and image colour. The empty view's button calls the ChangeToTopicAllListener, so the
 * host must set it before that button can be tapped; TopicFragment does this when it builds its
 * pages.
 */
package art.color.planet.paint.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.ui.activity.TopicDetailActivity;
import art.color.planet.paint.ui.adapter.TopicListAdapter;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.TopicUnlockedViewModel;
import art.color.planet.paint.utils.ActivityUtils;

import com.calvara.app.core.AppContext;

import java.util.List;
import java.util.Objects;

/**
 * 主题（已解锁）
 * 无数据时显示 empty view
 */
public class TopicUnlockedFragment extends TopicListBaseFragment {

    private ConstraintLayout mEmptyView;
    private RecyclerView mUnlockedTopicRecyclerView;
    private TopicListAdapter mAdapter;
    private TopicUnlockedViewModel mTopicUnlockedViewModel;
    /**
     * Implemented by the host to switch its pager to the all-topics page.
     */
    interface ChangeToTopicAllListener {
        void onChangeToTopicAll();
    }

    private ChangeToTopicAllListener changeToTopicAllFragmentListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public String getFragmentTitle() {
        // Uses the application context, so the title can be read even when this fragment is not
        // attached.
        return AppContext.getContext().getString(R.string.gvessel_topic_list_unlocked_tab_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_unlocked, container, false);

        initView(view);
        subscribeUi();
        return view;
    }

    private void initView(View rootView) {
        mUnlockedTopicRecyclerView = (RecyclerView) rootView.findViewById(R.id.unlocked_topic_recycler_view);
        // Column count comes from the topic_list_span_count integer resource.
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), rootView.getContext().getResources().getInteger(R.integer.topic_list_span_count));
        mUnlockedTopicRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new TopicListAdapter();
        mAdapter.setItemClickCallBack(new TopicListAdapter.TopicClickCallback() {
            @Override
            public void onTopicClick(TopicRepository.TopicItem item) {
                unlockedTopicItemClick(item);
            }
        });
        mUnlockedTopicRecyclerView.setAdapter(mAdapter);
        mEmptyView = (ConstraintLayout) rootView.findViewById(R.id.unlocked_topic_empty_view);
        TextView emptyButton = (TextView) mEmptyView.findViewById(R.id.empty_view_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToTopicAllFragmentListener.onChangeToTopicAll();
            }
        });
    }

    public void setChangeToTopicAllFragmentListener(ChangeToTopicAllListener listener) {
        this.changeToTopicAllFragmentListener = listener;
    }

    /**
     * The ViewModel is scoped to this fragment, and it observes through the view lifecycle owner,
     * so the observer goes away with the view and is added again when onCreateView runs. Throws if
     * the fragment is not attached to an activity.
     */
    private void subscribeUi() {
        mTopicUnlockedViewModel = ViewModelProviders
                .of(this, new BaseViewModel.Factory(Objects.requireNonNull(getActivity()).getApplication()))
                .get(TopicUnlockedViewModel.class);
        mTopicUnlockedViewModel.getPurchasedTopicItemDataListLiveData().observe(getViewLifecycleOwner(), new Observer<List<TopicRepository.TopicItem>>() {
            @Override
            public void onChanged(@Nullable List<TopicRepository.TopicItem> topicItems) {
                // When the list is null or empty, the adapter keeps its previous items and only
                // the visibility changes.
                if (topicItems == null || topicItems.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mUnlockedTopicRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mUnlockedTopicRecyclerView.setVisibility(View.VISIBLE);
                    mAdapter.setDataItems(topicItems);
                }
            }
        });
    }

    /**
     * Sends the topic id under "topic_id" and its image colour under "topic_image_color".
     */
    private void unlockedTopicItemClick(TopicRepository.TopicItem topic) {
        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
        intent.putExtra("topic_id", topic.getId());
        intent.putExtra("topic_image_color", topic.getImageColor());
        ActivityUtils.startActivity(this, intent);
    }

    /**
     * Does nothing before the view exists or while the empty view is showing.
     */
    public void scrollToTop() {
        if (mUnlockedTopicRecyclerView != null && mUnlockedTopicRecyclerView.getVisibility() == View.VISIBLE) {
            mUnlockedTopicRecyclerView.scrollToPosition(0);
        }
    }

}
