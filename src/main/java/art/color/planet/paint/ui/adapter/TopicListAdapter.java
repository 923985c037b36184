/*
 * RecyclerView adapter showing topics in two row kinds, chosen by TopicItem.isUnlocked.
 * setDataItems diffs the new list against the current contents and dispatches the changes. Each
 * holder's bind resets the topic's image colour, sets a click handler and starts a Glide cover
 * load. The cover's listener extracts the cover colour; on all-topic rows it also enables clicks
 * and notifies CoverReadyListener. Each holder's id field lets the colour callbacks drop results
 * meant for a row since rebound to another topic.
 */
package art.color.planet.paint.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.repository.TopicRepository.TopicItem;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_ALL_TOPIC_ITEM = 100;
    public static final int TYPE_UNLOCKED_TOPIC_ITEM = 101;

    /**
     * The adapter's own list; setDataItems refills it in place instead of keeping the caller's
     * list.
     */
    private List<TopicItem> dataItems = new ArrayList<>();
    private TopicClickCallback mClickCallBack;
    /**
     * Package-private so AllCoverLoadListener can call it.
     */
    CoverReadyListener mCoverResourceReadyListener;

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataItems.get(position).isUnlocked() ? TYPE_UNLOCKED_TOPIC_ITEM : TYPE_ALL_TOPIC_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 final int position) {
        // The type is recomputed from the same item, so each cast matches the holder that
        // onCreateViewHolder created for that type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ALL_TOPIC_ITEM) {
            ((AllTopicItemViewHolder) holder).bind(dataItems.get(position), position, mClickCallBack);
        } else if (viewType == TYPE_UNLOCKED_TOPIC_ITEM) {
            ((UnlockedTopicItemViewHolder) holder).bind(dataItems.get(position), position, mClickCallBack);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_ALL_TOPIC_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_topic, parent, false);
                return new AllTopicItemViewHolder(v);
            }
            case TYPE_UNLOCKED_TOPIC_ITEM: {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_topic_unlocked, parent, false);
                return new UnlockedTopicItemViewHolder(v2);
            }
        }

        // getItemViewType yields only the two types above, so this return isn't reached.
        return null;
    }

    public void setDataItems(List<TopicItem> dataItems) {
        // The callback keeps a reference to this.dataItems, so the diff must be computed before
        // the clear below, or the old list would look empty. detectMoves is true, so reordered ids
        // become moves.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TopicItemDiffCallback(this.dataItems, dataItems), true);
        this.dataItems.clear();
        this.dataItems.addAll(dataItems);
        // Dispatched after the contents are replaced, so getItemCount already reports the new size
        // when RecyclerView is notified.
        diffResult.dispatchUpdatesTo(this);
    }

    public void setItemClickCallBack(TopicClickCallback clickCallBack) {
        this.mClickCallBack = clickCallBack;
    }

    public void setResourceReadyListener(CoverReadyListener resourceReadyListener) {
        this.mCoverResourceReadyListener = resourceReadyListener;
    }


    /**
     * Below 1000 the raw number is shown; above that, thousands with one decimal, e.g. 1234 gives
     * "1.2K" and 15000 gives "15.0K".
     */
    private String getHotString(int hot) {
        if (hot < 1000) return String.valueOf(hot);
        else {
            final DecimalFormat format = new DecimalFormat("0.0");
            return format.format(((float) hot) / 1000) + "K";
        }
    }


    /**
     * 解锁图片的item
     */
    public class UnlockedTopicItemViewHolder extends RecyclerView.ViewHolder {
        ImageView defaultCover;
        TextView titleTv;
        TextView picsNumTv;
        /**
         * Topic id of the last bind; UnlockedColorCallback compares it to drop stale colours.
         */
        String id;

        public UnlockedTopicItemViewHolder(View itemView) {
            super(itemView);
            defaultCover = itemView.findViewById(R.id.topic_item_cover);
            titleTv = itemView.findViewById(R.id.topic_item_title);
            picsNumTv = itemView.findViewById(R.id.topic_item_pics_num);
        }

        public void bind(final TopicItem topic, final int position, final TopicClickCallback callback) {
            id = topic.getId();

            // Reset on every bind. A colour callback later stores its value through setImageColor
            // only while this holder still shows the topic.
            topic.setImageColor(-1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTopicClick(topic);
                }
            });

            // Fallback for when the local image can't load: the remote thumbnail in greyscale. On
            // success its listener fades the cover to half opacity. UnlockedCoverLoadListener
            // resets the opacity to 1 when a later main load succeeds.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(itemView.getContext())
                    .load(topic.getThumbUrl()).transform(new GrayscaleTransformation())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            defaultCover.setAlpha(0.5f);
                            return false;
                        }
                    });

            // fall back to the thumbnail file when the finished image is missing
            String id = topic.getLastFinishedId();
            // This local id shadows the holder's id field and names the last finished image, not
            // the topic.
            File completeImage = PaintFiles.getCompleteFile(id);
            if (!completeImage.exists()) {
                completeImage = PaintFiles.getThumbnailFile(id);
            }

            // Main cover from the local file, centre-cropped with a cross-fade; if it fails, Glide
            // runs thumbnailRequest instead.
            Glide.with(itemView.getContext()).load(completeImage)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.topic_item_place_holder)
                    .error(thumbnailRequest)
                    .listener(new UnlockedCoverLoadListener(this, topic))
                    .into(defaultCover);

            titleTv.setText(topic.getTitle());

            // Finished count over total, e.g. "3/12".
            String myProgress = topic.getFinishCount() + "/" + topic.getImageCount();
            picsNumTv.setText(myProgress);
        }
    }

    /**
     * 在售图片的item
     */
    public class AllTopicItemViewHolder extends RecyclerView.ViewHolder {
        ImageView defaultCover;
        TextView titleTv;
        TextView hotNumTv;
        TextView coinsCostTv;
        TextView picsNumTv;

        String id;
        /**
         * False until AllCoverLoadListener reports the cover ready; clicks are ignored until then.
         */
        boolean clickable = false;

        public AllTopicItemViewHolder(View itemView) {
            super(itemView);
            defaultCover = itemView.findViewById(R.id.topic_item_cover);
            titleTv = itemView.findViewById(R.id.topic_item_title);
            hotNumTv = itemView.findViewById(R.id.topic_item_hot_number);
            coinsCostTv = itemView.findViewById(R.id.topic_item_coins_number);
            picsNumTv = itemView.findViewById(R.id.topic_item_pics_num);
        }

        public void bind(final TopicItem topic, final int position, final TopicClickCallback callback) {
            id = topic.getId();
            topic.setImageColor(-1);
            // A recycled holder may still be clickable from its previous topic, so the flag is
            // reset until this topic's cover arrives.
            clickable = false;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickable)
                        return;
                    callback.onTopicClick(topic);
                }
            });
            // Low-resolution preview: the URL gets a width parameter of 80 and the image is
            // blurred with radius 50. It is shown until the full cover loads.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(itemView.getContext())
                    .load(UiUtils.appendWidthParam(topic.getThumbUrl(), 80))
                    .transform(new BlurTransformation(50));

            Glide.with(itemView.getContext()).load(topic.getThumbUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.topic_item_place_holder)
                    .thumbnail(thumbnailRequest)
                    .listener(new AllCoverLoadListener(this, topic, position, itemView, TopicListAdapter.this))
                    .into(defaultCover);

            titleTv.setText(topic.getTitle());
            hotNumTv.setText(getHotString(topic.getHot()));
            // The coins label shows getImageCountScaled, while the pics label shows the raw
            // getImageCount.
            coinsCostTv.setText(String.valueOf(topic.getImageCountScaled()));
            picsNumTv.setText(String.valueOf(topic.getImageCount()));
        }
    }

    public class TopicItemDiffCallback extends DiffUtil.Callback {

        private final List<TopicItem> mOldTopicItemList;
        private final List<TopicItem> mNewTopicItemList;

        public TopicItemDiffCallback(List<TopicItem> oldTopicItems, List<TopicItem> newTopicItems) {
            mOldTopicItemList = oldTopicItems;
            mNewTopicItemList = newTopicItems;
        }

        @Override
        public int getOldListSize() {
            return mOldTopicItemList.size();
        }

        @Override
        public int getNewListSize() {
            return mNewTopicItemList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            TopicItem oldItem = mOldTopicItemList.get(oldItemPosition);
            TopicItem newItem = mNewTopicItemList.get(newItemPosition);
            // Rows are matched by id, so getId must not be null for old items. A topic with
            // changed fields keeps its row and is rebound instead of being removed and inserted.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Relies on TopicItem.equals; a false result makes DiffUtil rebind that row.
            return mOldTopicItemList.get(oldItemPosition).equals(mNewTopicItemList.get(newItemPosition));
        }
    }

    public interface TopicClickCallback {
        void onTopicClick(TopicItem topic);
    }

    public interface CoverReadyListener {
        /**
         * Called by AllCoverLoadListener with the row's view and the position captured at bind
         * time.
         */
        void onCoverReady(View parent, int offset);
    }

}
