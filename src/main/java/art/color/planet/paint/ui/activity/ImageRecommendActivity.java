/*
 * Shows one expand recommendation and two similar recommendations as three pages of a gallery,
 * built from a serialized list passed in the launching intent. onCreate splits the list by image
 * source and finishes at once if there are too few items; otherwise it wires the gallery and
 * starts an automatic carousel. The carousel, the hint animation, touch handling and
 * page-selection logging share the per-page flags on RecommendViewHolder and the gallery scroll
 * state, and any touch stops both the carousel and the hint. Tapping a page's start button opens
 * PaintActivity for that item, while close and dislike end the screen, dislike after logging the
 * centered item.
 */
package art.color.planet.paint.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.ImageRecommendGalleryView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.ImageRecommendViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

public class ImageRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds before the first carousel step and between later steps.
     */
    private static final long CAROUSEL_TIME = 2000;
    /**
     * KeyValueStore key set true on the first gallery touch; once it is set, the swipe hint
     * animation is never started again.
     */
    private static final String PREF_RECOMMEND_HINT_SHOWED = "recommend_hint_showed";
    public static final String INTENT_KEY_PAINT_DATA_LIST = "paint_data_list";

    private AppCompatImageView closeImageView;
    private AppCompatTextView dislikeTextView;
    private MyLottieAnimationView recommendHintLottieView;
    private ImageRecommendGalleryView galleryView;

    private ImageRecommendViewModel imageRecommendViewModel;

    /**
     * Items with image source 1 and 2 respectively, filled by initData; initView needs at least
     * one expand item and two similar items.
     */
    private List<PaintWorkItem> expandPaintWorkItemList = new ArrayList<>();
    private List<PaintWorkItem> similarPaintWorkItemList = new ArrayList<>();
    /**
     * Holders in creation order: index 0 is the left expand page, 1 the first similar page placed
     * in the center, and 2 the second similar page on the right; onPageSelected relies on this
     * order.
     */
    private List<RecommendViewHolder> myViewHolderList = new ArrayList<>();

    private ValueAnimator valueAnimator;
    private Runnable carouselRunnable;
    private Handler carouselHandler = new Handler();
    /**
     * Last scroll state reported by the gallery listener; carouselStart only schedules a step
     * while it is 0.
     */
    private int galleryViewScrollState = 0;

    /**
     * Carries the delayed show-count report for the first page, so that a scroll state change to 1
     * or onDestroy can cancel it.
     */
    private Handler logShowHandler = new Handler();

    /**
     * One gallery page for a single PaintWorkItem, holding its views and the flags that limit
     * carousel advances and logging to once per page.
     */
    private static class RecommendViewHolder extends ImageRecommendGalleryView.PageViewHolder {

        private Activity activity;
        private AppCompatImageView shadowOneView;
        private AppCompatImageView shadowTwoView;
        private AppCompatImageView imageView;
        private AppCompatTextView startButton;

        private PaintWorkItem workItem;
        /**
         * Set by the carousel runnable when it advances from this page while it is centered;
         * meeting a page that is already flagged ends the carousel.
         */
        private boolean hasBeenCentered = false;
        /**
         * Set only when the delayed show-count report actually runs, not when it is posted.
         */
        private boolean hasLoggedShow = false;
        /**
         * Set on first selection so the display event is logged at most once per page.
         */
        private boolean hasLoggedExposure = false;

        public RecommendViewHolder(Activity activity, PaintWorkItem paintWorkItem) {
            super();
            this.activity = activity;
            this.workItem = paintWorkItem;
        }

        @Override
        protected View createView(ViewGroup parent) {
            // Inflated with attachToRoot false, so the gallery view decides where the returned
            // view goes.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_image_recommend, parent, false);
            shadowOneView = view.findViewById(R.id.shadow1);
            shadowTwoView = view.findViewById(R.id.shadow2);
            imageView = view.findViewById(R.id.image);
            startButton = view.findViewById(R.id.start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logFlurryEventPairs("pic_begin", "position", "recommend");
                    Intent intent = new Intent(activity, PaintActivity.class);
                    // PaintActivity receives the item itself; the source extra is added only for
                    // image source 1 or 2, and any other value leaves it out.
                    intent.putExtra("data_item", workItem);
                    if (workItem.getImageSource() == 1) {
                        intent.putExtra("source", "from_expand_recommend");
                    } else if (workItem.getImageSource() == 2) {
                        intent.putExtra("source", "from_similar_recommend");
                    }
                    ActivityUtils.startActivity(activity, intent);
                    // This screen closes after launching, so returning from painting does not come
                    // back here.
                    activity.finish();
                }
            });
            // The thumbnail loads asynchronously through a CustomTarget that sets the drawable
            // only when it is ready; the clear callback leaves the last image in place.
            GlideHelper.withActivity(activity).asDrawable().load(UiUtils.appendImageWidth(workItem.getThumbUrl()))
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
            return view;
        }

        /**
         * deltaX 0 gives shadows of 0.7 and 0.8 with the image at 0.85; deltaX 1 gives 1, 0 and a
         * fully opaque image, blended linearly in between, e.g. 0.5 gives 0.85, 0.4 and 0.925.
         */
        private void updateShadowAlpha(float deltaX) {
            shadowOneView.setAlpha(0.7f + 0.3f * deltaX);
            shadowTwoView.setAlpha(0.8f * (1 - deltaX));
            imageView.setAlpha(0.85f + 0.15f * deltaX);
        }

        /**
         * Alpha follows deltaX directly while scale runs from 0.6 at 0 to 1.0 at 1, so the button
         * grows as it fades in.
         */
        private void updateStartButtonAlpha(float deltaX) {
            startButton.setAlpha(deltaX);
            startButton.setScaleX(0.6f + 0.4f * deltaX);
            startButton.setScaleY(0.6f + 0.4f * deltaX);
        }

        // The start button fades in over the last part of the scroll and out over its first part.
        @Override
        protected void onPageScrolled(int pageState, float deltaX, boolean longPressOnTouch) {
            // With a long press on touch, page state 0 forces the dimmed look and a hidden button,
            // and state 2 reuses the fade-in curve that state 0 uses otherwise.
            if (longPressOnTouch) {
                switch (pageState) {
                    case 0: {
                        updateShadowAlpha(0f);
                        updateStartButtonAlpha(0f);
                        break;
                    }
                    case 1: {
                        updateShadowAlpha(1 - deltaX);
                        // Above the threshold the button stays hidden; below it, alpha falls
                        // linearly from 1 at deltaX 0 to 0 at the threshold, e.g. deltaX 0.0976
                        // gives about 0.5.
                        if (deltaX > 0.19512194f) {
                            updateStartButtonAlpha(0f);
                        } else {
                            updateStartButtonAlpha(1f - deltaX / 0.19512194f);
                        }
                        break;
                    }
                    case 2: {
                        updateShadowAlpha(deltaX);
                        if (deltaX >= 0.6585366f) {
                            // The divisor is the span from the threshold to 1, so alpha climbs
                            // from 0 at the threshold to 1 at deltaX 1, e.g. 0.8293 gives about
                            // 0.5.
                            updateStartButtonAlpha((deltaX - 0.6585366f) / 0.34146342f);
                        } else {
                            updateStartButtonAlpha(0f);
                        }
                        break;
                    }
                }
            } else {
                switch (pageState) {
                    case 0: {
                        updateShadowAlpha(deltaX);
                        if (deltaX >= 0.6585366f) {
                            updateStartButtonAlpha((deltaX - 0.6585366f) / 0.34146342f);
                        } else {
                            updateStartButtonAlpha(0f);
                        }
                        break;
                    }
                    case 1: {
                        updateShadowAlpha(1 - deltaX);
                        if (deltaX > 0.19512194f) {
                            updateStartButtonAlpha(0f);
                        } else {
                            updateStartButtonAlpha(1f - deltaX / 0.19512194f);
                        }
                        break;
                    }
                    case 2: {
                        // Without a long press, state 2 only hides the button and leaves the
                        // shadow alphas as they were.
                        updateStartButtonAlpha(0f);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both factories record the holder in myViewHolderList so that page selection can compare
     * against it by position.
     */
    private ImageRecommendGalleryView.PageViewHolder getExpandRecommendViewHolder(PaintWorkItem paintWorkItem) {
        RecommendViewHolder viewHolder = new RecommendViewHolder(this, paintWorkItem);
        myViewHolderList.add(viewHolder);
        return viewHolder;
    }

    private ImageRecommendGalleryView.PageViewHolder getSimilarRecommendViewHolder(PaintWorkItem paintWorkItem) {
        RecommendViewHolder viewHolder = new RecommendViewHolder(this, paintWorkItem);
        myViewHolderList.add(viewHolder);
        return viewHolder;
    }

    /**
     * Items with an image source other than 1 or 2 are dropped; a missing or unreadable extra
     * leaves both lists empty, which makes onCreate finish.
     */
    private void initData() {
        imageRecommendViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(getApplication()))
                .get(ImageRecommendViewModel.class);
        ArrayList<PaintWorkItem> paintDataList = null;
        try {
            paintDataList = (ArrayList<PaintWorkItem>) getIntent().getSerializableExtra(INTENT_KEY_PAINT_DATA_LIST);
        } catch (Exception e) {
            // an unreadable extra is treated as no data
        }
        if (paintDataList != null) {
            PaintWorkItem paintWorkItem;
            for (int i = 0; i < paintDataList.size(); i++) {
                paintWorkItem = paintDataList.get(i);
                if (paintWorkItem.getImageSource() == 1) {
                    expandPaintWorkItemList.add(paintWorkItem);
                } else if (paintWorkItem.getImageSource() == 2) {
                    similarPaintWorkItemList.add(paintWorkItem);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        closeImageView = findViewById(R.id.close);
        closeImageView.setOnClickListener(this);
        dislikeTextView = findViewById(R.id.dislike);
        dislikeTextView.setOnClickListener(this);
        recommendHintLottieView = findViewById(R.id.recommend_hint);
        galleryView = findViewById(R.id.gallery);
        galleryView.setOnPageChangeListener(new ImageRecommendGalleryView.OnPageChangeListener() {

            @Override
            public void onPageScrolled(ImageRecommendGalleryView.PageViewHolder pageViewHolder, float positionOffset, boolean longPressOnTouch) {

            }

            @Override
            public void onPageSelected(ImageRecommendGalleryView.PageViewHolder pageViewHolder) {
                // The hint starts only when the first similar page is selected after the carousel
                // has already advanced from it.
                if (pageViewHolder == myViewHolderList.get(1) && myViewHolderList.get(1).hasBeenCentered) {
                    startRecommendHintAnimation();
                }
                if (pageViewHolder == myViewHolderList.get(0)) {
                    RecommendViewHolder recommendViewHolder = myViewHolderList.get(0);
                    if (!recommendViewHolder.hasLoggedShow) {
                        // The show count for the expand page is reported after 500 ms; a scroll
                        // state change to 1 within that time cancels it, and the page counts as
                        // logged only once the runnable has run.
                        logShowHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recommendViewHolder.hasLoggedShow = true;
                                imageRecommendViewModel.increaseRecommendShowCount(recommendViewHolder.workItem.getItemId());
                            }
                        }, 500);
                    }
                }
                if (pageViewHolder instanceof RecommendViewHolder) {
                    RecommendViewHolder recommendViewHolder = (RecommendViewHolder) pageViewHolder;
                    if (!recommendViewHolder.hasLoggedExposure) {
                        recommendViewHolder.hasLoggedExposure = true;
                        PaintWorkItem paintWorkItem = recommendViewHolder.workItem;
                        // The expand page logs its own display event; every other page logs the
                        // similar event plus a server similarity-show record with the item's
                        // source item id and algorithm version.
                        if (recommendViewHolder == myViewHolderList.get(0)) {
                            Analytics.logFlurryEvent("recom_exp_display");
                        } else {
                            Analytics.logFlurryEvent("recom_sim_display");
                            ServerBehaviorLogger.logSimilarityShow(paintWorkItem.getItemId(), paintWorkItem.getImageSourceItemId(), paintWorkItem.getAlgoVersion());
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                galleryViewScrollState = state;
                // Every pending message on logShowHandler is dropped, not just the latest one.
                if (state == 1) {
                    logShowHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        galleryView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch marks the hint as shown for good and halts both the hint and the
                // carousel; returning false passes the event on to the gallery, so swiping still
                // works.
                KeyValueStore.getInstance().putBoolean(PREF_RECOMMEND_HINT_SHOWED, true);
                stopRecommendHintAnimation();
                carouselStop();
                return false;
            }
        });
        // The order of holder creation here fixes the indices used in onPageSelected; these get
        // calls rely on the list sizes checked in onCreate.
        galleryView.setLeftViewHolder(getExpandRecommendViewHolder(expandPaintWorkItemList.get(0)));
        galleryView.setCenterViewHolder(getSimilarRecommendViewHolder(similarPaintWorkItemList.get(0)));
        galleryView.setRightViewHolder(getSimilarRecommendViewHolder(similarPaintWorkItemList.get(1)));
        carouselStart();
    }

    private void startRecommendHintAnimation() {
        // Once the hint flag is stored, the method returns before touching the carousel, so the
        // hint never interrupts it again.
        boolean recommendHintShowed = KeyValueStore.getInstance().getBoolean(PREF_RECOMMEND_HINT_SHOWED, false);
        if (recommendHintShowed) {
            return;
        }
        // The carousel is stopped and any earlier animator cancelled, so that only one animator
        // drives the Lottie progress.
        carouselStop();
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        recommendHintLottieView.setVisibility(View.VISIBLE);
        // Progress runs linearly from 0 to 1 every 1000 ms and repeats until
        // stopRecommendHintAnimation cancels it.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                recommendHintLottieView.setProgress(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    private void stopRecommendHintAnimation() {
        // The null checks let this run from onDestroy even when initView never ran because
        // onCreate finished early.
        if (recommendHintLottieView != null) {
            recommendHintLottieView.setVisibility(View.GONE);
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    public void carouselStart() {
        // Does nothing while the gallery reports a non-zero scroll state or a step is already
        // scheduled, so repeated calls never stack runnables.
        if (galleryViewScrollState == 0 && carouselRunnable == null) {
            carouselRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each step marks the centered page; finding a page already marked ends the
                    // loop without reposting, so each RecommendViewHolder can trigger at most one
                    // advance.
                    ImageRecommendGalleryView.PageViewHolder pageViewHolder = galleryView.getCenterViewHolder();
                    if (pageViewHolder instanceof RecommendViewHolder) {
                        RecommendViewHolder recommendViewHolder = (RecommendViewHolder) pageViewHolder;
                        if (recommendViewHolder.hasBeenCentered) {
                            return;
                        }
                        recommendViewHolder.hasBeenCentered = true;
                    }
                    galleryView.animateToRight();
                    carouselHandler.postDelayed(this, CAROUSEL_TIME);
                }
            };
            // The first step waits a full CAROUSEL_TIME instead of running at once.
            carouselHandler.postDelayed(carouselRunnable, CAROUSEL_TIME);
        }
    }

    public void carouselStop() {
        // Clearing the reference lets a later carouselStart schedule a fresh runnable;
        // removeCallbacksAndMessages(null) drops every pending step.
        carouselRunnable = null;
        carouselHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Close and dislike both fall through to finish; any other view returns without closing.
        switch (v.getId()) {
            case R.id.close: {
                break;
            }
            case R.id.dislike: {
                ImageRecommendGalleryView.PageViewHolder pageViewHolder = galleryView.getCenterViewHolder();
                if (pageViewHolder instanceof RecommendViewHolder) {
                    RecommendViewHolder recommendViewHolder = (RecommendViewHolder) pageViewHolder;
                    PaintWorkItem paintWorkItem = recommendViewHolder.workItem;
                    // The dislike is attributed to whichever page is centered at the moment of the
                    // tap; any source other than 1 counts as similar and is also sent to the
                    // server log.
                    if (paintWorkItem.getImageSource() == 1) {
                        Analytics.logFlurryEvent("recom_exp_dislike");
                    } else {
                        Analytics.logFlurryEvent("recom_sim_dislike");
                        ServerBehaviorLogger.logSimilarityDislike(paintWorkItem.getItemId(), paintWorkItem.getImageSourceItemId(), paintWorkItem.getAlgoVersion());
                    }
                }
                break;
            }
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_recommend);
        initData();
        // The gallery needs one expand item for the left page and two similar items for the center
        // and right; with fewer, the screen closes before initView can index past the lists.
        if (expandPaintWorkItemList.size() < 1 || similarPaintWorkItemList.size() < 2) {
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating animator and clears the pending work on both handlers, so no delayed
        // carousel step or show log runs after destruction.
        stopRecommendHintAnimation();
        carouselStop();
        logShowHandler.removeCallbacksAndMessages(null);
    }
}
