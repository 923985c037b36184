/*
 * Feeds a RecyclerView with a mixed list of paint thumbnails, section titles, a daily card, a
 * short-lived new-image banner and a network-failure row, and gives Glide preload requests for the
 * paint rows. The adapter owns one list of ListItem wrappers, and each item's ItemType ordinal is
 * its view type: onCreateViewHolder turns that ordinal back into a holder, and onBindViewHolder
 * casts the holder and the payload by the same type. Thumbnails go through two shared Glide
 * builders made once in the constructor, one for files on disk that bypasses both caches and one
 * for remote URLs. Callers replace the whole list with resetShowingList, then insert or remove the
 * banner and failure rows in place; both of those methods stop changing the list once
 * whenViewDestory has been called.
 */
package art.color.planet.paint.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.app.AppRequestManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.view.LoadingView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PreloadModelProvider so a Glide ListPreloader attached to the list can fetch
 * thumbnails for rows ahead of the scroll position, using the same builders as the visible rows.
 */
public class PaintCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider<PaintCategoryListAdapter.ListItem> {

    /**
     * Backing list for every row; positions given to the notify calls index into this list, so
     * each change to it is paired with the matching notify call.
     */
    private final List<ListItem> listItemList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ResourceReadyListener resourceReadyListener;
    private RequestFailClickListener requestFailClickListener;
    private ViewClickListener dailyCardClickListener;
    /**
     * Set once by whenViewDestory and never cleared; after that the banner and failure-row methods
     * return without touching the list.
     */
    private boolean isViewDestroyed = false;
    /**
     * Receives the paint item view in onCreateViewHolder so Glide can learn the target size for
     * preload requests; when it is null, no view is registered.
     */
    private ViewPreloadSizeProvider viewPreloadSizeProvider;
    /**
     * Builder for thumbnail files on disk; both caches are off, so each load reads the current
     * file contents rather than an earlier decoded copy.
     */
    private final AppRequestBuilder<Drawable> localRequest;
    private final AppRequestBuilder<Drawable> remoteRequest;

    public PaintCategoryListAdapter(Fragment fragment, ViewPreloadSizeProvider viewPreloadSizeProvider) {
        this.viewPreloadSizeProvider = viewPreloadSizeProvider;
        AppRequestManager glideRequests = GlideHelper.withFragment(fragment);
        localRequest = glideRequests.asDrawable().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        // Remote thumbnails keep Glide's default disk and memory caching.
        remoteRequest = glideRequests.asDrawable();
    }

    /**
     * Bounds-checked lookup that returns null for a negative or too-large position, e.g. position
     * 5 in a 5-item list, where getItemViewType and onBindViewHolder would throw instead.
     */
    public ListItem getItemByPosition(int position) {
        if (position >= 0 && position < listItemList.size()) {
            return listItemList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return listItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type; create and bind stay consistent because both
        // compare against ordinal().
        return listItemList.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public List<ListItem> getPreloadItems(int position) {
        // Returns a one-element view backed by the list, so the preloader gets exactly one model
        // per adapter position; it throws if position is outside the list.
        return listItemList.subList(position, position + 1);
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull ListItem item) {
        // Stays null for every non-paint row, and for a paint row with neither a thumbnail file
        // nor a URL; the preloader skips items whose builder is null.
        AppRequestBuilder<Drawable> r = null;
        if (item.getType() == ItemType.TYPE_PAINT) {
            PaintWorkItem paintWorkItem = (PaintWorkItem) item.getData();
            // Prefer the thumbnail stored on disk, otherwise fall back to the remote URL.
            File thumbnail = PaintFiles.getThumbnailFile(paintWorkItem.getItemId());
            if (thumbnail.exists()) {
                // Same file-first, URL-second order as PaintViewHolder.bind, so the preloaded
                // request matches the one the row will make.
                r = localRequest.load(thumbnail);
            } else if (!TextUtils.isEmpty(paintWorkItem.getThumbUrl())) {
                // The URL goes through appendImageWidth as it does in the row binders, so preload
                // and display request the same address.
                r = remoteRequest.load(UiUtils.appendImageWidth(paintWorkItem.getThumbUrl()));
            }
            if (r != null) {
                // Both callbacks return false, which leaves Glide's normal handling of the target
                // in place.
                r.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
            }
        }
        return r;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Indexes the list directly; the position comes from RecyclerView and is within
        // getItemCount.
        final ListItem listItem = listItemList.get(position);
        if (listItem.type == ItemType.TYPE_PAINT) {
            ((PaintViewHolder) holder).bind(listItem, position, resourceReadyListener);
            final PaintWorkItem paintWorkItem = (PaintWorkItem) listItem.data;
            final View itemView = holder.itemView;
            // A touch listener stands in for a click listener: it returns true for every event, so
            // the view consumes the whole gesture and both the press highlight and the click are
            // driven from here.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Down fades the overlay in over 200 ms; up and cancel fade it out, and only
                    // up counts as a click, so a gesture the parent takes over (cancel) never
                    // opens the item.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        ((PaintViewHolder) holder).clickEffectView.animate().alpha(1.0f).setDuration(200).start();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((PaintViewHolder) holder).clickEffectView.animate().alpha(0.0f).setDuration(200).start();
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (itemClickListener != null) {
                                // Passes the work item captured at bind time, not one looked up by
                                // position on release.
                                itemClickListener.onItemClick(itemView, paintWorkItem);
                            }
                        }
                    }
                    return true;
                }
            });
        } else if (ItemType.TYPE_DAILYCARD == listItem.type) {
            ((DailyCardViewHolder)holder).bind(listItem, position);
            final View itemView = holder.itemView;
            // Same press-highlight handling as paint rows, but a release calls the daily-card
            // listener with the view only.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        ((DailyCardViewHolder) holder).clickEffectView.animate().alpha(1.0f).setDuration(200).start();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((DailyCardViewHolder) holder).clickEffectView.animate().alpha(0.0f).setDuration(200).start();
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            if (dailyCardClickListener != null) {
                                dailyCardClickListener.onClick(itemView);
                            }
                        }
                    }
                    return true;
                }
            });
        } else if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(listItem, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the ordinal back to a holder; TYPE_PAINT, and any value not matched here, falls
        // through to the paint layout in the last branch.
        if (viewType == ItemType.TYPE_TITLE.ordinal()) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_title, parent, false));
        } else if (viewType == ItemType.TYPE_NEW_IMAGE_COUNT.ordinal()) {
            // The holder's finish callback is how the banner removes itself once its animation has
            // ended.
            return new NewImageCountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_new_image_count, parent, false), new NewImageCountViewHolder.OnFinishListener() {
                @Override
                public void onFinish() {
                    // The removal is posted to the main looper so it runs on a later pass rather
                    // than inside the animator's end callback; showNewItemCountItem(0) finds the
                    // banner by type, so it still works if the banner has moved.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNewItemCountItem(0);
                        }
                    });
                }
            });
        } else if (viewType == ItemType.TYPE_REQUEST_FAIL.ordinal()) {
            return new RequestFailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_request_fail, parent, false));
        } else if (ItemType.TYPE_DAILYCARD.ordinal() == viewType) {
            // Daily cards and paint rows share the adapter's two builders instead of building
            // their own.
            return new DailyCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_dailycard, parent, false), localRequest, remoteRequest);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_paint_item, parent, false);
            if (viewPreloadSizeProvider != null) {
                // Only paint item views are registered, so preload sizes come from the paint row
                // layout.
                viewPreloadSizeProvider.setView(itemView);
            }
            return new PaintViewHolder(itemView, localRequest, remoteRequest);
        }
    }

    /**
     * Replaces the whole list and redraws everything, so any banner or failure row must be added
     * again afterwards; unlike the other list changes, this does not check isViewDestroyed.
     */
    public void resetShowingList(@NonNull List<ListItem> showingList) {
        listItemList.clear();
        if (!showingList.isEmpty()) {
            listItemList.addAll(showingList);
        }
        notifyDataSetChanged();
    }

    public void setDailyCardClickListener(ViewClickListener dailyCardClickListener) {
        this.dailyCardClickListener = dailyCardClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRequestFailClickListener(RequestFailClickListener requestFailClickListener) {
        this.requestFailClickListener = requestFailClickListener;
    }

    public void setResourceReadyListener(ResourceReadyListener onLoadSuccess) {
        this.resourceReadyListener = onLoadSuccess;
    }

    /**
     * Keeps at most one banner row by updating it in place, inserting it or removing it; does
     * nothing on an empty list or after whenViewDestory.
     */
    public void showNewItemCountItem(int newItemCount) {
        if (listItemList.isEmpty() || isViewDestroyed) {
            return;
        }
        int existingNewItemCountPos = -1;
        // Linear scan that stops at the first banner; only that match is updated or removed.
        for (int i = 0; i < listItemList.size(); i++) {
            if (ItemType.TYPE_NEW_IMAGE_COUNT.equals(listItemList.get(i).getType())) {
                existingNewItemCountPos = i;
                break;
            }
        }
        // Example: count 3 with no banner and a failure row at 0 inserts at position 1; count 3
        // with a banner at 1 just replaces its data; a count of 0 or below removes the banner.
        if (newItemCount > 0) {
            if (existingNewItemCountPos >= 0) {
                listItemList.get(existingNewItemCountPos).setData(newItemCount);
                notifyItemChanged(existingNewItemCountPos);
            } else {
                int insertPos = 0;
                // The failure row, when present, stays at the top, so the banner goes right below
                // it.
                if (ItemType.TYPE_REQUEST_FAIL.equals(listItemList.get(0).getType())) {
                    insertPos = 1;
                }
                listItemList.add(insertPos, new ListItem(ItemType.TYPE_NEW_IMAGE_COUNT, newItemCount));
                notifyItemInserted(insertPos);
            }
        } else {
            if (existingNewItemCountPos >= 0) {
                listItemList.remove(existingNewItemCountPos);
                notifyItemRemoved(existingNewItemCountPos);
            }
        }
    }

    /**
     * Adds or removes the failure row by looking only at position 0: adding is skipped when row 0
     * already is one, and removing only takes row 0; empty lists and a destroyed view are left
     * alone.
     */
    public void showOrHiddenNetUnstableItem(boolean isNetUnstable) {
        if (listItemList.isEmpty() || isViewDestroyed) {
            return;
        }
        if (isNetUnstable) {
            if (!ItemType.TYPE_REQUEST_FAIL.equals(listItemList.get(0).getType())) {
                listItemList.add(0, new ListItem(ItemType.TYPE_REQUEST_FAIL, null));
                notifyItemInserted(0);
            }
        } else {
            if (ItemType.TYPE_REQUEST_FAIL.equals(listItemList.get(0).getType())) {
                listItemList.remove(0);
                notifyItemRemoved(0);
            }
        }
    }

    /**
     * Only sets the flag; list contents and holders are not touched.
     */
    public void whenViewDestory() {
        isViewDestroyed = true;
    }

    public enum ItemType {
        /**
         * Constant order defines the view-type ints through ordinal().
         */
        TYPE_TITLE, TYPE_PAINT, TYPE_NEW_IMAGE_COUNT, TYPE_REQUEST_FAIL, TYPE_DAILYCARD
    }

    public interface RequestFailClickListener {
        void onRequestFailClick();
    }

    /**
     * Called from PaintViewHolder when a thumbnail finishes loading, with the row's view and its
     * bound position.
     */
    public interface ResourceReadyListener {
        void onResourceReady(View itemView, int position);
    }

    /**
     * Holder for the daily card: a lottie badge restarted on each bind, a picture count, and four
     * thumbnail views filled in a fixed order.
     */
    private static class DailyCardViewHolder extends BaseViewHolder {
        private MyLottieAnimationView newLottieView;
        private AppCompatImageView[] thumbnailViews;
        private AppCompatTextView picsCountView;
        /**
         * Public so the touch listener in onBindViewHolder can fade it.
         */
        public View clickEffectView;

        private AppRequestBuilder<Drawable> localRequest;
        private AppRequestBuilder<Drawable> remoteRequest;

        public DailyCardViewHolder(@NonNull View itemView, AppRequestBuilder<Drawable> localRequest, AppRequestBuilder<Drawable> remoteRequest) {
            super(itemView);
            newLottieView = itemView.findViewById(R.id.dailycard_new_lotv);
            thumbnailViews = new AppCompatImageView[]{
                    itemView.findViewById(R.id.dailycard_lt_imgv),
                    itemView.findViewById(R.id.dailycard_rt_imgv),
                    itemView.findViewById(R.id.dailycard_lb_imgv),
                    itemView.findViewById(R.id.dailycard_rb_imgv)
            };
            picsCountView = (AppCompatTextView)itemView.findViewById(R.id.dailycard_pics_txv);
            clickEffectView = (View)itemView.findViewById(R.id.item_click_effect);
            this.localRequest = localRequest;
            this.remoteRequest = remoteRequest;
        }

        /**
         * Loads the disk thumbnail with the remote request as its error fallback; without a file
         * it uses the remote request alone, and with neither the view keeps whatever it showed
         * before.
         */
        private void loadThumbnail(@NonNull PaintItem paintItem, @NonNull AppCompatImageView imageView) {
            RequestBuilder<Drawable> remoteRequest = null;
            if (!TextUtils.isEmpty(paintItem.thumbUrl)) {
                remoteRequest = this.remoteRequest.load(UiUtils.appendImageWidth(paintItem.thumbUrl));
            }
            File thumb = PaintFiles.getThumbnailFile(paintItem.itemId);
            if (thumb.exists()) {
                        // When the item has no URL, remoteRequest is null here and is passed as
                        // the error builder.
                        localRequest.load(thumb)
                        .error(remoteRequest)
                        .into(imageView);
            } else if(remoteRequest != null) {
                remoteRequest.into(imageView);
            }
        }

        @Override
        void bind(ListItem listItem, int position) {
            // Binds only daily-card items whose data is DailyNotifyData; anything else leaves the
            // views with their previous content.
            if (listItem != null && ItemType.TYPE_DAILYCARD == listItem.getType()) {
                if (listItem.getData() != null) {
                    if (listItem.getData() instanceof DailyNotifyData) {
                        DailyNotifyData dailyNotifyData = (DailyNotifyData) listItem.getData();
                        // Stops any running badge animation and starts it again on each bind,
                        // including when a recycled holder is reused.
                        newLottieView.cancelAnimation();
                        newLottieView.playAnimation();
                        int updatedCount = dailyNotifyData.updatedCount;
                        // Counts above 99 are capped: 150 shows "99+ Pics" and 7 shows "7 Pics".
                        String ct = updatedCount > 99 ? "99+" : String.valueOf(updatedCount);
                        picsCountView.setText(String.format("%s Pics", ct));
                        List<PaintItem> todayImages = dailyNotifyData.todayImages;
                        if (todayImages != null && !todayImages.isEmpty()) {
                            List<PaintItem> paintList = dailyNotifyData.todayImages;
                            // Fills slots in order; e.g. two images load into slots 0 and 1 and
                            // clear slots 2 and 3, and images beyond the fourth are ignored.
                            for (int i = 0; i < thumbnailViews.length; i++) {
                                if (paintList.size() <= i) {
                                    thumbnailViews[i].setImageDrawable(null);
                                } else {
                                    loadThumbnail(paintList.get(i), thumbnailViews[i]);
                                }
                            }
                        } else {
                            // With no images every slot is cleared, so a recycled holder shows no
                            // stale thumbnails.
                            for (AppCompatImageView iv : thumbnailViews) {
                                iv.setImageDrawable(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives every item the same fixed offsets on all four sides, whatever its type or position.
     */
    public static class CategoryItemDecoration extends RecyclerView.ItemDecoration {

        private int left;
        private int right;
        private int top;
        private int bottom;

        public CategoryItemDecoration(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = left;
            outRect.right = right;
            outRect.top = top;
            outRect.bottom = bottom;
        }
    }

    /**
     * Row model: a type plus an untyped payload whose class the binders expect per type, namely
     * PaintWorkItem for paint rows, an Integer count for the banner, a String for titles,
     * DailyNotifyData for the daily card and null for the failure row.
     */
    public static class ListItem {
        private ItemType type;

        private Object data;

        public ListItem(ItemType type, Object data) {
            this.type = type;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public ItemType getType() {
            return type;
        }

        /**
         * Only the payload can change; showNewItemCountItem uses this to update the banner count
         * in place.
         */
        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "ListItem{" +
                    "type=" + type +
                    ", data=" + data +
                    '}';
        }
    }

    /**
     * Banner row showing the number of new images; each bind runs a 1.4-second animation and then
     * reports completion, which the adapter uses to remove the banner.
     */
    static class NewImageCountViewHolder extends BaseViewHolder {
        private final View background;
        private final LinearLayout contentLayout;
        private final AppCompatTextView countTextView;
        /**
         * Kept so that a rebind can cancel the previous run before starting a new one.
         */
        private ValueAnimator animator;
        private OnFinishListener finishListener;

        public NewImageCountViewHolder(@NonNull View itemView, @NonNull OnFinishListener finishListener) {
            super(itemView);
            this.background = itemView.findViewById(R.id.background);
            this.contentLayout = itemView.findViewById(R.id.content_layout);
            this.countTextView = itemView.findViewById(R.id.new_image_count);
            this.finishListener = finishListener;
        }

        private void startAnimation() {
            // Cancels the previous run and detaches its listeners so only the new animator drives
            // these views.
            if (animator != null) {
                animator.cancel();
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
            }
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The entrance uses the first 28.5% of the run, about 399 ms of the 1400 ms;
                    // e.g. at 200 ms val is 0.143 and progress is 0.5. The rest of the run holds
                    // progress at 1 until the end callback fires.
                    float val = (float) animation.getAnimatedValue();
                    if (val <= 0.285f) {
                        applyAnimationProgress(val / 0.285f);
                    } else {
                        applyAnimationProgress(1.0f);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Fires after the full 1400 ms, not when the entrance finishes.
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1400);
            animator.start();
        }

        // The background stretches in first, then the content fades in.
        private void applyAnimationProgress(float progress) {
            // Example: progress 0.5 gives scaleX 0.667 and alpha 0.333; the scale is complete at
            // 0.75, while alpha reaches 1 only at progress 1.
            if (progress < 0.75f) {
                background.setScaleX(progress / 0.75f);
            } else {
                background.setScaleX(1.0f);
            }
            if (progress < 0.25f) {
                contentLayout.setAlpha(0.0f);
            } else if (progress < 1.0f) {
                contentLayout.setAlpha((progress - 0.25f) / 0.75f);
            } else {
                contentLayout.setAlpha(1.0f);
            }
        }

        @Override
        void bind(ListItem listItem, int position) {
            // Only Integer payloads are bound; the count is placed into a string template and its
            // digits are styled.
            if (listItem.getData() instanceof Integer) {
                String count = String.valueOf((int) listItem.getData());
                String countTemplate = itemView.getContext().getString(R.string.gvessel_home_new_image_count);
                String text = UiUtils.formatTemplate(countTemplate, count);
                SpannableString span = new SpannableString(text);
                // Styles the first occurrence of the count digits in bold with a fixed color; if
                // the formatted text lacks them, it is shown unstyled.
                if (text.contains(count)) {
                    span.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(count), text.indexOf(count) + count.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#4A5168")), text.indexOf(count), text.indexOf(count) + count.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                countTextView.setText(span);
                // Every bind restarts the animation, so rebinding the banner after a count update
                // replays it from zero.
                startAnimation();
            }
        }

        public interface OnFinishListener {
            void onFinish();
        }
    }

    /**
     * Holder for a paint row: a thumbnail with completed, new and progress badges, a loading
     * overlay shown until the image is ready, and a press overlay.
     */
    private static class PaintViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private ImageView completedView;
        private ImageView newView;
        private FrameLayout progressLayout;
        private AppCompatTextView progressTextView;
        private View loadingBg;
        private LoadingView loadingView;
        private View clickEffectView;

        private AppRequestBuilder<Drawable> localRequest;
        private AppRequestBuilder<Drawable> remoteRequest;

        public PaintViewHolder(@NonNull View itemView, AppRequestBuilder<Drawable> localRequest, AppRequestBuilder<Drawable> remoteRequest) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.iv_paint_thumbnail);
            this.completedView = itemView.findViewById(R.id.iv_completed);
            this.newView = itemView.findViewById(R.id.iv_new);
            this.progressLayout = itemView.findViewById(R.id.progress_layout);
            this.progressTextView = itemView.findViewById(R.id.progress_text_view);
            this.loadingBg = itemView.findViewById(R.id.loading_bg);
            this.loadingView = itemView.findViewById(R.id.loading_view);
            this.loadingView.setAlwaysLoading(true);
            this.clickEffectView = itemView.findViewById(R.id.item_click_effect);
            this.localRequest = localRequest;
            this.remoteRequest = remoteRequest;
        }

        /**
         * Runs from either Glide listener once an image is ready: it re-enables the row, notifies
         * the listener with the bound position, then lets the item decide whether the loading
         * overlay stays.
         */
        private void onLoadSuccess(int position, PaintWorkItem paintWorkItem, ResourceReadyListener onLoadSuccess) {
            itemView.setEnabled(true);
            if (onLoadSuccess != null) {
                onLoadSuccess.onResourceReady(itemView, position);
            }
            setLoading(paintWorkItem.isShowLoading());
        }

        private void setLoading(boolean loading) {
            if (loading) {
                loadingBg.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            } else {
                loadingBg.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingView.stopLoading();
            }
        }

        /**
         * Disables the row and shows loading first; only onLoadSuccess undoes this, so if no image
         * loads the row stays disabled with the overlay visible.
         */
        void bind(ListItem listItem, final int position, final ResourceReadyListener onLoadSuccess) {
            if (listItem != null && listItem.getType() == ItemType.TYPE_PAINT) {
                if (listItem.getData() instanceof PaintWorkItem) {
                    itemView.setEnabled(false);
                    setLoading(true);
                    final PaintWorkItem paintWorkItem = (PaintWorkItem) listItem.getData();
                    RequestBuilder<Drawable> remoteRequest = null;
                    if (!TextUtils.isEmpty(paintWorkItem.getThumbUrl())) {
                        // Built before the file check because it serves either as the fallback for
                        // a failed file load or as the only request.
                        remoteRequest = this.remoteRequest.load(UiUtils.appendImageWidth(paintWorkItem.getThumbUrl())).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                onLoadSuccess(position, paintWorkItem, onLoadSuccess);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        });
                    }

                    final File file = PaintFiles.getThumbnailFile(paintWorkItem.getItemId());
                    if (file.exists()) {
                        // A file that fails to load is deleted, so later binds skip the file
                        // branch and go straight to the URL, while error() runs the remote request
                        // within this same load.
                        localRequest.load(file).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                file.delete();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                onLoadSuccess(position, paintWorkItem, onLoadSuccess);
                                return false;
                            }
                        })
                        .error(remoteRequest)
                        .into(thumbnailView);
                    } else if (remoteRequest != null) {
                        remoteRequest.into(thumbnailView);
                    }

                    // Badges are set on every bind so a recycled holder never keeps a previous
                    // item's badges.
                    completedView.setVisibility(paintWorkItem.isCompleted() ? View.VISIBLE : View.GONE);
                    newView.setVisibility(paintWorkItem.isNew() ? View.VISIBLE : View.GONE);
                    String progressText = paintWorkItem.getProgressText();
                    // Progress is hidden when its text is empty, and also when the work is
                    // completed even if text exists.
                    progressLayout.setVisibility(TextUtils.isEmpty(progressText) || paintWorkItem.isCompleted() ? View.GONE : View.VISIBLE);
                    progressTextView.setText(progressText);
                    // Clears any press overlay left over from a recycled holder's last touch.
                    clickEffectView.setAlpha(0.0f);
                }
            }
        }
    }

    /**
     * Inner (non-static) so the click reads the adapter's current requestFailClickListener at
     * click time, including one set after the holder was created.
     */
    class RequestFailViewHolder extends BaseViewHolder {
        public RequestFailViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (requestFailClickListener != null) {
                        requestFailClickListener.onRequestFailClick();
                    }
                }
            });
        }
    }

    /**
     * Title row whose top margin depends on whether the title equals the
     * R.string.gvessel_daily_date_today text.
     */
    static class TitleViewHolder extends BaseViewHolder {

        private TextView titleView;
        private final int topMarginNormal;
        private final int topMarginFirst;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            topMarginNormal = itemView.getResources().getDimensionPixelSize(R.dimen.paint_list_title_margin_top);
            topMarginFirst = itemView.getResources().getDimensionPixelSize(R.dimen.paint_list_first_title_margin_top);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        void bind(ListItem listItem, int position) {
            if (listItem != null && listItem.getType() == ItemType.TYPE_TITLE) {
                if (listItem.getData() instanceof String) {
                    String title = (String) listItem.getData();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    // That title gets topMarginFirst and every other title gets topMarginNormal;
                    // both cases are set because holders are recycled between titles.
                    lp.topMargin = itemView.getResources().getString(R.string.gvessel_daily_date_today).equals(title) ? topMarginFirst : topMarginNormal;
                    itemView.setLayoutParams(lp);
                    titleView.setText((String) listItem.getData());
                }
            }
        }
    }

    /**
     * Common base that lets onBindViewHolder make one bind(ListItem, int) call for title, banner,
     * failure and daily-card rows.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; the failure row relies on this and binds no data.
         */
        void bind(ListItem listItem, int position) {

        }
    }
}
