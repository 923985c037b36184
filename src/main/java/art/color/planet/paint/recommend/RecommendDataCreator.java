/*
 * Base for recommendation sources. build picks the subclass from the item's image type; subclasses
 * gather PaintWorkItemWithThumbState entries and pass each one to preloadThumb, which fetches its
 * thumbnail through Glide. A finished load sets isLoaded, which subclasses check before handing
 * out results, and clear() stops further preloads.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.app.GlideApp;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;
import art.color.planet.paint.utils.Utils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public abstract class RecommendDataCreator {

    private final PaintViewModel paintViewModel;
    private final Activity activity;

    /**
     * Pairs an item with whether its thumbnail has loaded. isLoaded is set from the Glide callback
     * and stays false if the load never succeeds.
     */
    public static class PaintWorkItemWithThumbState {
        public boolean isLoaded = false;
        public PaintWorkItem paintWorkItem;

        protected PaintWorkItemWithThumbState(PaintWorkItem paintWorkItem) {
            this.paintWorkItem = paintWorkItem;
        }
    }

    public RecommendDataCreator(PaintViewModel paintViewModel, Activity activity) {
        this.paintViewModel = paintViewModel;
        this.activity = activity;
    }

    @Nullable
    public static RecommendDataCreator build(PaintViewModel paintViewModel,
                                             Activity activity,
                                             PaintWorkItem paintWorkItem) {
        // A null input, an image type other than 0 or 2, or type 2 without a topic id gives no
        // creator.
        if (paintViewModel == null || activity == null || paintWorkItem == null) {
            return null;
        }
        if (paintWorkItem.getImageType() == 0) {
            return new ImageRecommendDataCreator(paintViewModel, activity, paintWorkItem.getItemId());
        } else if (paintWorkItem.getImageType() == 2 && paintWorkItem.getTopicId() != null) {
            return new TopicRecommendDataCreator(paintViewModel, activity, paintWorkItem.getItemId(), paintWorkItem.getTopicId());
        }
        return null;
    }

    /**
     * Set only by this class's clear(); once set, preloadThumb starts no more loads.
     */
    private boolean cleared = false;

    public void clear() {
        cleared = true;
    }

    @Nullable
    public abstract ArrayList<PaintWorkItem> getRecommendData();

    public Activity getActivity() {
        return activity;
    }

    public PaintViewModel getPaintViewModel() {
        return paintViewModel;
    }

    protected void preloadThumb(final PaintWorkItemWithThumbState item) {
        if (cleared || item == null) {
            return;
        }
        // The target keeps no drawable; the load is used only to flip isLoaded, and Glide ties the
        // request to the activity's lifecycle.
        GlideApp
                .with(getActivity())
                .asDrawable()
                .load(Utils.getThumbnailUrl(item.paintWorkItem.getThumbUrl()))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        item.isLoaded = true;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public abstract void load();
}
