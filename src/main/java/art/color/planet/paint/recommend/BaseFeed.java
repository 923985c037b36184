/*
 * Supplies a short list of paintings to show next, using a subclass chosen from the source item.
 * create() picks the subclass, load() starts the work, and getReadyItems() returns null until the
 * subclass decides its items are ready. In both subclasses that means each held item has its
 * imageReady flag set. loadImage() sets that flag once a thumbnail arrives, and release() stops
 * any further image loads.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;

public abstract class BaseFeed {
    private final Activity activity;
    private final PaintViewModel viewModel;
    /**
     * Set by release() and checked by loadImage(), so no thumbnail request starts after release.
     */
    private boolean released = false;

    public BaseFeed(PaintViewModel viewModel, Activity activity) {
        this.viewModel = viewModel;
        this.activity = activity;
    }

    @Nullable
    public static BaseFeed create(
            PaintViewModel viewModel,
            Activity activity,
            PaintWorkItem source) {
        // Any null argument gives null. So does an image type other than 0 or 2, or type 2 without
        // a topic id, so callers must handle a missing feed.
        if (viewModel != null && activity != null && source != null) {
            if (source.getImageType() == 0) {
                return new RecommendFeed(viewModel, activity, source.getItemId());
            } else if (source.getImageType() == 2 && source.getTopicId() != null) {
                return new TopicFeed(viewModel, activity, source.getItemId(), source.getTopicId());
            }
        }
        return null;
    }

    public void release() {
        released = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public PaintViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Nothing is loaded after release(). imageReady is set only in onResourceReady, so an image that never
     * arrives keeps the feed from being ready.
     */
    protected void loadImage(final RecommendItem item) {
        if (released || item == null) {
            return;
        }

        // A width is appended to the thumbnail URL before loading. The drawable is not kept; only
        // its arrival is recorded.
        GlideHelper.withActivity(getActivity())
                .asDrawable()
                .load(UiUtils.appendImageWidth(item.item.getThumbUrl()))
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        item.imageReady = true;
                    }
                });
    }

    @Nullable
    public abstract ArrayList<PaintWorkItem> getReadyItems();

    public abstract void load();

    public static class RecommendItem {
        public PaintWorkItem item;
        /**
         * Starts false. Subclasses read it in getReadyItems() to decide whether the item can be
         * handed out.
         */
        public boolean imageReady = false;

        protected RecommendItem(PaintWorkItem item) {
            this.item = item;
        }
    }
}
