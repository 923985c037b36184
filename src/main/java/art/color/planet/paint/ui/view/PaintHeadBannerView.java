/*
 * Builds the auto-scrolling card carousel shown at the top of the main screen: topic and photo
 * cards, an optional card for the painting to resume, a community card, an optional remove-ads
 * offer and an optional login card. setData and setExtraPaints feed paint lists into rebuildItems,
 * which chooses one paint to feature, persists its id and hands an ordered HeadItem list to
 * HeadPagerAdapter. The adapter makes the list loop in both directions by reporting a huge page
 * count and mapping every position back with a modulo. It creates one holder subclass per item
 * type and keeps the indicator dots, the per-card pulse animations and the 5-second auto-scroll in
 * step with HeadViewGroup's scroll states. Clicks travel from each holder to the adapter's
 * listener and then to whatever listener the host last set on this view.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.login.SocialLoginManager;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.base.util.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面顶部的banner，包含常规绘画、无广版本等
 */
public class PaintHeadBannerView extends FrameLayout {
    /**
     * Bound to the Looper of the thread that builds the view. stopAutoScroll empties this handler
     * completely with removeCallbacksAndMessages(null), so any other work posted here would be
     * dropped as well.
     */
    private Handler handler = new Handler();
    /**
     * Host-supplied source of PaintDataEntity lookups as well as paint clicks. While it is null,
     * rebuildItems cannot pick a paint, so no paint card appears.
     */
    @Nullable
    private OnPaintViewClickListener paintViewClickListener;
    private OnPhotoViewClickListener photoViewClickListener;
    private OnTopicViewClickListener topicViewClickListener;
    private OnLogInViewClickListener logInViewClickListener;
    //开始自动切换
    private Runnable autoScrollRunnable;
    private HeadViewGroup headViewGroup;
    private LinearLayout indicatorLayout;
    /**
     * Parallel to items: entry i is the dot ImageView for item i. It is recreated whenever
     * refreshIndicators runs, and the adapter callbacks index into it with real, modulo-reduced
     * positions.
     */
    private List<ImageView> indicatorImages = new ArrayList<>();
    private HeadPagerAdapter pagerAdapter;

    /**
     * Pool of fallback covers that PaintViewHolder draws on when the featured paint has no local
     * thumbnail. An entry is removed once it has been used, so each one is handed out at most
     * once.
     */
    private List<PaintItem> extraPaints = new ArrayList<>();
    /**
     * Set in rebuildItems from storage before the new id is written. It therefore holds the paint
     * featured on the previous build, whose local thumbnail PaintViewHolder may borrow as a cover.
     */
    private String lastPaintId;
    /**
     * Decided in setData. It is true only when remove-ads has not been bought and a non-empty
     * price string is available. subscriptionInfo carries that price to the RemoveAdViewHolder
     * card.
     */
    private boolean showSubscription = false;
    private String subscriptionInfo;
    private List<PaintItem> paints = new ArrayList<>();
    /**
     * The card list in display order, built only by rebuildItems. HeadPagerAdapter copies it in
     * setItems, so later changes here reach the pager only through another setItems call.
     */
    private List<HeadItem> items = new ArrayList<>();
    /**
     * Raised when the featured paint id differs from the one stored last time. It is consumed and
     * cleared by the first matching remote thumbnail load in PaintViewHolder.
     */
    private boolean lastPaintChanged = false;
    /**
     * Mirrors HeadViewGroup's scroll state through onPageScrollStateChanged. The code treats 0 as
     * idle and 1 as dragging, and any non-zero value stops startAutoScroll from scheduling.
     */
    private int scrollState = 0;
    /**
     * Toggled only by resumeAutoScroll and pauseAutoScroll. It gates the restart of auto-scroll
     * after a scroll settles and the page-shown handling in onPageSelected.
     */
    private boolean inView = false;

    /**
     * Constructor used by XML inflation. It passes defStyleAttr 0 to the full constructor, which
     * inflates the layout.
     */
    public PaintHeadBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintHeadBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns "" when nothing has been stored yet. That value makes the TextUtils.equals check in
     * rebuildItems treat any first chosen paint as a change.
     */
    private String getLastPaintId() {
        return KeyValueStore.getInstance().getString("last_paint_id", "");
    }

    /**
     * Inflates one dot per current item. rebuildItems calls this before pagerAdapter.setItems, so
     * the page callbacks that setItems may trigger find a dot for every real position.
     */
    private void refreshIndicators() {
        indicatorLayout.removeAllViews();
        indicatorImages.clear();
        for (int i = 0; i < items.size(); i++) {
            View indicator = LayoutInflater.from(getContext()).inflate(R.layout.indicator_view, indicatorLayout, false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            // Only dots after the first get the spacing margin. With three items the margins are
            // 0, gap and gap, so no stray space sits before the first dot.
            layoutParams.leftMargin = i > 0 ? getResources().getDimensionPixelSize(R.dimen.indicator_item_merge) : 0;
            indicatorLayout.addView(indicator, layoutParams);
            indicatorImages.add((ImageView) indicator.findViewById(R.id.indicator_im));
        }
    }

    /**
     * Persists the chosen paint id so the next rebuildItems, even after a restart, can compare
     * against it.
     */
    private void setLastPaintId(String itemId) {
        KeyValueStore.getInstance().putString("last_paint_id", itemId);
    }

    /**
     * The layout must supply head_view_group and indicator_layout. Both are looked up here once
     * and reused for the life of the view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_paint_head_banner, this, true);
        headViewGroup = findViewById(R.id.head_view_group);
        pagerAdapter = new HeadPagerAdapter(headViewGroup);
        // The adapter gets forwarding wrappers rather than the host's listeners. Holders keep the
        // wrapper they received at creation, so a host listener set or replaced later still
        // receives clicks without the holders being rebuilt.
        pagerAdapter.setPaintClickListener(new OnPaintViewClickListener() {
            @Nullable
            @Override
            public PaintDataEntity getPaintEntity(@NonNull String paintId) {
                // The null check happens on every call, so a lookup before the host sets its
                // listener returns null instead of failing.
                return paintViewClickListener == null ? null : paintViewClickListener.getPaintEntity(paintId);
            }

            @Override
            public void onPaintClick(PaintWorkItem workItem) {
                if (paintViewClickListener != null) {
                    paintViewClickListener.onPaintClick(workItem);
                }
            }
        });
        pagerAdapter.setPhotoClickListener(new OnPhotoViewClickListener() {
            @Override
            public void onPhotoClick() {
                if (photoViewClickListener != null) {
                    photoViewClickListener.onPhotoClick();
                }
            }
        });
        pagerAdapter.setTopicClickListener(new OnTopicViewClickListener() {
            @Override
            public void onTopicClick() {
                if (topicViewClickListener != null) {
                    topicViewClickListener.onTopicClick();
                }
            }
        });
        pagerAdapter.setLogInClickListener(new OnLogInViewClickListener() {
            @Override
            public void onLogInClick() {
                if (logInViewClickListener != null) {
                    logInViewClickListener.onLogInClick();
                }
            }
        });

        // The adapter doubles as the page-change listener, which lets it drive the indicators, the
        // analytics, the recentering and the card animations from a single place.
        headViewGroup.setAdapter(pagerAdapter);
        headViewGroup.setOnPageChangeListener(pagerAdapter);

        indicatorLayout = findViewById(R.id.indicator_layout);
    }

    /**
     * The preference is written only on the first click. Later clicks just read it and find it
     * already true.
     */
    private static void markProjectCommunityClicked() {
        if (!KeyValueStore.getInstance().getBoolean("project_community_clicked", false)) {
            KeyValueStore.getInstance().putBoolean("project_community_clicked", true);
        }
    }

    private void onInstagramSlideShown() {
        if (!inView) {
            return;
        }
    }

    /**
     * Picks the paint to feature, then lays out the cards. The first paint that has no entity or
     * is unfinished becomes the candidate. A later paint replaces it only when it has an
     * unfinished entity with higher progress. Example: A finished, B with no entity and C
     * unfinished at 0.4. A is skipped, B is taken at progress 0, then C replaces it because 0 <
     * 0.4.
     */
    private void rebuildItems() {
        PaintHeadData paintData = new PaintHeadData();

        // Without the host listener the whole selection is skipped, and so is the fallback below.
        // The result is no paint card at all.
        if (!paints.isEmpty() && paintViewClickListener != null) {
            for (PaintItem item : paints) {
                PaintDataEntity entity = paintViewClickListener.getPaintEntity(item.itemId);
                // While nothing is chosen, a paint without an entity counts as fresh and is
                // accepted, with setFromPaint setting progress 0.
                if (paintData.isPaintIdEmpty()) {
                    if (entity == null || !entity.isFinished()) {
                        paintData.setFromPaint(item, entity);
                    }
                } else if (entity != null) {
                    // After a candidate exists, only paints with an entity can compete, so paints
                    // that were never started do not displace one that has been started.
                    if (!entity.isFinished() && paintData.progress < entity.getProgress()) {
                        paintData.setFromPaint(item, entity);
                    }
                }
            }
        }
        //所有item都绘制完成，可能会获取不到有效的绘画了，所以选取最后一个item
        if (paintData.isPaintIdEmpty() && !paints.isEmpty()) {
            // Fallback when every paint is finished. The last paint in the list is featured, with
            // its entity's progress, which may be 1 and so show the complete badge.
            PaintItem item = paints.get(paints.size() - 1);
            if (paintViewClickListener != null) {
                paintData.setFromPaint(item, paintViewClickListener.getPaintEntity(item.itemId));
            }
        }
        items.clear();
        // The card order is fixed: topic, photo, then paint if one was chosen, the community card,
        // remove-ads if offered, and login if shown. The first two cards are always present.
        items.add(new HeadItem(TYPE_TOPIC, null));
        items.add(new HeadItem(TYPE_PHOTO, null));
        if (!paintData.isPaintIdEmpty()) {
            // The stored id must be read before setLastPaintId overwrites it. Otherwise
            // lastPaintId would equal the new id and lastPaintChanged could never be raised.
            lastPaintId = getLastPaintId();
            setLastPaintId(paintData.paintId);
            if (!TextUtils.equals(lastPaintId, paintData.paintId)) {
                lastPaintChanged = true;
            }
            items.add(new HeadItem(TYPE_PAINT, paintData));
        }
        items.add(new HeadItem(TYPE_INSTAGRAM, null));
        if (showSubscription) {
            items.add(new HeadItem(TYPE_SUBSCRIPTION, subscriptionInfo));
        }
        // The login card is added unless the user is signed in through both FACEBOOK and GOOGLE.
        // Being signed in through just one of them still shows it.
        if(!LoginType.FACEBOOK.isSignedIn(getContext()) || !LoginType.GOOGLE.isSignedIn(getContext())){
            items.add(new HeadItem(TYPE_LOGIN, null));
        }
        // Indicators first, then the adapter, so the dot count already matches the new items when
        // setItems resets the current page.
        refreshIndicators();
        pagerAdapter.setItems(items);
    }

    /**
     * Refreshes the progress and cards of the existing paint item in place, without choosing a
     * paint again or rebuilding the indicators. Resetting the items through setItems also moves
     * the pager back to its middle start position.
     */
    public void refreshPaints() {
        for (HeadItem item : items) {
            if (item.type == TYPE_PAINT && item.data instanceof PaintHeadData) {
                PaintHeadData paintData = (PaintHeadData) item.data;
                if (paintViewClickListener != null) {
                    // updateFromEntity ignores a null entity, so a paint whose data has vanished
                    // keeps its old progress and card.
                    paintData.updateFromEntity(paintViewClickListener.getPaintEntity(paintData.paintId));
                    if (paintData.loadedCard != null) {
                        // The temporary cover is rebuilt from a fresh lookup, so its completed
                        // state follows the stored data when the card is bound again.
                        paintData.loadedCard = new PaintWorkItem(paintViewClickListener.getPaintEntity(paintData.loadedCard.getItemId()));
                    }
                }
            }
        }
        pagerAdapter.setItems(items);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                startAutoScroll();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clears any pending step before scheduling, so the next automatic move comes a full 5 seconds
     * from now rather than whenever an older post was due.
     */
    public void restartAutoScroll() {
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * The first step comes 5000 ms after the call and each later step 5000 ms after the previous
     * one. The non-null runnable check keeps repeated calls from stacking up several timers.
     */
    public void startAutoScroll() {
        //仅在滑动空闲时开始
        if (scrollState != 0 || autoScrollRunnable != null) {
            return;
        }
        // The runnable reposts itself after every step. It only ends when stopAutoScroll empties
        // the handler and clears the field.
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                pagerAdapter.scrollToNext();
                handler.postDelayed(this, 5000);
            }
        };
        handler.postDelayed(autoScrollRunnable, 5000);
    }

    /**
     * Clearing the field is what allows the next startAutoScroll to schedule again, and emptying
     * the handler drops the self-reposting step.
     */
    public void stopAutoScroll() {
        autoScrollRunnable = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Main entry point for new content. It recomputes the remove-ads offer, replaces the paint
     * list with a copy of paintItems, then rebuilds every card.
     */
    public void setData(List<PaintItem> paintItems) {
        subscriptionInfo = RemoveAdsPurchase.getRemoveAdsPrice();
        // Example: price "$2.99" and not purchased gives a remove-ads card. An empty price or an
        // existing purchase gives none.
        showSubscription = RemoveAdsPurchase.isRemoveAdsNotPurchased() && !TextUtils.isEmpty(subscriptionInfo);
        paints.clear();
        paints.addAll(paintItems);
        rebuildItems();
    }

    public void setOnLogInViewClickListener(OnLogInViewClickListener clickListener){
        this.logInViewClickListener = clickListener;
    }

    public void setOnPaintViewClickListener(OnPaintViewClickListener clickListener) {
        this.paintViewClickListener = clickListener;
    }

    public void setOnPhotoViewClickListener(OnPhotoViewClickListener clickListener) {
        this.photoViewClickListener = clickListener;
    }

    public void setOnTopicViewClickListener(OnTopicViewClickListener clickListener) {
        this.topicViewClickListener = clickListener;
    }

    /**
     * Called when the banner leaves the user's view. Clearing inView also stops
     * onPageScrollStateChanged from restarting auto-scroll behind the host's back.
     */
    public void pauseAutoScroll() {
        inView = false;
        stopAutoScroll();
    }

    /**
     * Marks the banner visible again and schedules auto-scroll. Nothing is scheduled if a scroll
     * is still in progress.
     */
    public void resumeAutoScroll() {
        inView = true;
        startAutoScroll();
    }

    /**
     * A null argument keeps the current pool and only triggers the rebuild. The rebuild is skipped
     * while items is empty, meaning setData has not built the cards yet.
     */
    public void setExtraPaints(@Nullable List<PaintItem> paints) {
        if (paints != null) {
            extraPaints.clear();
            extraPaints.addAll(paints);
        }
        if (!items.isEmpty()) {
            rebuildItems();
        }
    }

    public interface OnPhotoViewClickListener {
        void onPhotoClick();
    }
    public interface OnLogInViewClickListener {
        void onLogInClick();
    }

    public interface OnTopicViewClickListener {
        void onTopicClick();
    }

    /**
     * These values double as the adapter's view types. getViewType returns them, createHolder
     * switches on them, and -1 means no valid item.
     */
    private static final int TYPE_PAINT = 0;
    private static final int TYPE_INSTAGRAM = 1;
    private static final int TYPE_SUBSCRIPTION = 2;
    private static final int TYPE_PHOTO = 3;
    private static final int TYPE_TOPIC = 4;
    private static final int TYPE_LOGIN = 5;

    /**
     * data holds a PaintHeadData for TYPE_PAINT, the price String for TYPE_SUBSCRIPTION, and null
     * for every other type.
     */
    private static class HeadItem {
        private int type;
        private Object data;

        public HeadItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * createView runs inside this constructor, before the subclass's field initializers and
     * constructor body. It may fill fields that are declared without initializers, but it cannot
     * use interpolator or clipWidth yet. Giving the fields it fills an explicit initializer would
     * wipe out the views it stored.
     */
    private abstract static class BaseHeadViewHolder extends HeadViewGroup.PageHolder {

        public BaseHeadViewHolder(LayoutInflater inflater, ViewGroup parent) {
            setItemView(createView(inflater, parent));
        }

        /**
         * Must inflate the card with parent as the layout-params source without attaching it, and
         * must cache the child views the holder uses later.
         */
        @NonNull
        protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

        /**
         * No-op hooks that cards with animations override. The adapter calls startAnimation when a
         * page settles idle and stopAnimation when dragging begins.
         */
        protected void stopAnimation() {

        }

        protected void startAnimation() {

        }

        /**
         * Receives the real, modulo-reduced position, and is called again each time the pager
         * rebinds the page.
         */
        protected abstract void bindItem(HeadItem item, int position);
    }
    /**
     * Login card. Swiping tilts and slides its image while fading its text and button, the button
     * pulses when the card settles, and clicks are forwarded to the log-in listener.
     */
    private  class LogInViewHolder extends BaseHeadViewHolder {
        private AppCompatTextView actionButton;
        private LinearLayout textLayout;
        private AppCompatImageView imageView;
        private Animator pulseAnimator;
        private OnLogInViewClickListener clickListener;
        private AppCompatTextView subtitleView;


        /**
         * Cubic Bézier easing from (0,0) to (1,1) with control points (0.309,0.64) and (0.648,1).
         * It rises quickly at first, so the image lifts early in a swipe.
         */
        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;


        public LogInViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            // The factors scale the shared clip dimensions into travel distances. This card slides
            // 1.4 widths sideways and drops 0.3 heights at the far end of a swipe.
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.4f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                // Alpha is 0 at an offset of 0.55 and goes negative below that, so the text fades
                // over only the last 45% of the approach.
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            actionButton.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            imageView.setTranslationX(translationX);
            imageView.setTranslationY(translationY);
            imageView.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_log_in, parent, false);
            actionButton = view.findViewById(R.id.action);
            textLayout = view.findViewById(R.id.text_layout);
            imageView = view.findViewById(R.id.image);
            subtitleView = view.findViewById(R.id.subtitle_get_coin);
            // Keyframes 1, 1.12, 1, 1.12, 1 over 600 ms make the button pulse twice, each pulse
            // growing it 12%, and end at its normal size.
            pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(actionButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            pulseAnimator.setDuration(600L);
            // The listener is read at click time. setClickListener may therefore run after
            // createView, as createHolder does.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onLogInClick();
                    }
                }
            });
            return view;
        }

        @Override
        protected void stopAnimation() {
            pulseAnimator.cancel();
        }

        @Override
        protected void startAnimation() {
            pulseAnimator.start();
        }

        public void setClickListener(OnLogInViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_log_in_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_log_in_bg;
        }

        @Override
        protected void bindItem(HeadItem item, int position) {
            // The subtitle shows only while some provider's first login is still to come.
            if(SocialLoginManager.isAnyFirstLogin()){
                subtitleView.setVisibility(View.VISIBLE);
            }else{
                subtitleView.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Topic card. It uses the same swipe motion and pulse as the login card, with a 1.4 width
     * travel factor, and forwards clicks to the topic listener.
     */
    private class TopicViewHolder extends BaseHeadViewHolder {
        private AppCompatTextView actionButton;
        private LinearLayout textLayout;
        private AppCompatImageView imageView;
        private Animator animator;
        private OnTopicViewClickListener clickListener;


        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;


        public TopicViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.4f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            actionButton.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            imageView.setTranslationX(translationX);
            imageView.setTranslationY(translationY);
            imageView.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_topic, parent, false);
            actionButton = view.findViewById(R.id.action);
            textLayout = view.findViewById(R.id.text_layout);
            imageView = view.findViewById(R.id.image);
            animator = ObjectAnimator
                    .ofPropertyValuesHolder(actionButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            animator.setDuration(600L);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTopicClick();
                    }
                }
            });
            return view;
        }

        @Override
        protected void stopAnimation() {
            animator.cancel();
        }

        @Override
        protected void startAnimation() {
            animator.start();
        }

        public void setClickListener(OnTopicViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_topic_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_topic_bg;
        }

        /**
         * The topic card's content comes from its layout alone, so binding has nothing to set.
         */
        @Override
        protected void bindItem(HeadItem item, int position) {
        }
    }

    /**
     * Photo card. It uses the same motion as the other cards with a narrower 1.1 width travel, and
     * forwards clicks to the photo listener.
     */
    private class PhotoViewHolder extends BaseHeadViewHolder {
        private AppCompatTextView actionButton;
        private LinearLayout textLayout;
        private AppCompatImageView imageView;
        private Animator pulseAnimator;
        private OnPhotoViewClickListener clickListener;


        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;


        public PhotoViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.1f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            actionButton.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            imageView.setTranslationX(translationX);
            imageView.setTranslationY(translationY);
            imageView.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_photo, parent, false);
            actionButton = view.findViewById(R.id.action);
            textLayout = view.findViewById(R.id.text_layout);
            imageView = view.findViewById(R.id.image);
            pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(actionButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            pulseAnimator.setDuration(600L);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPhotoClick();
                    }
                }
            });
            return view;
        }

        @Override
        protected void stopAnimation() {
            pulseAnimator.cancel();
        }

        @Override
        protected void startAnimation() {
            pulseAnimator.start();
        }

        public void setClickListener(OnPhotoViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_photo_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_my_photo_bg;
        }

        /**
         * Static content, so binding leaves the card unchanged.
         */
        @Override
        protected void bindItem(HeadItem item, int position) {
        }
    }

    /**
     * Remove-ads card. It fades and pulses a clickable layout rather than a text button, shows the
     * price passed in as item data, and starts a purchase through a local broadcast instead of a
     * listener.
     */
    private class RemoveAdViewHolder extends BaseHeadViewHolder {
        private LinearLayout actionLayout;
        private AppCompatTextView actionText;
        private LinearLayout textLayout;
        private AppCompatImageView imageView;
        private Animator animator;

        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;

        public RemoveAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.1f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            // The whole action layout fades together, so the price text set in bindItem fades with
            // its background.
            actionLayout.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            imageView.setTranslationX(translationX);
            imageView.setTranslationY(translationY);
            imageView.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_remove_ad, parent, false);
            actionLayout = view.findViewById(R.id.action);
            actionText = view.findViewById(R.id.action_text);
            textLayout = view.findViewById(R.id.text_layout);
            imageView = view.findViewById(R.id.image);
            animator = ObjectAnimator
                    .ofPropertyValuesHolder(actionLayout,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            animator.setDuration(600L);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two events are logged, one for the card click and one for the premium entry
                    // point, both before the purchase request is sent.
                    Analytics.logFlurryEventPairs("topcard_click", "page", "premium");
                    Analytics.logFlurryEventPairs("premium_click", "entrance", "topcard");

                    // The request goes out as a LocalBroadcastManager broadcast, with
                    // "buy_remove_ads" as the action and "topcard" as the entrance position.
                    // Whatever receiver registers for it inside the app handles the purchase.
                    Intent intent = new Intent("buy_remove_ads");
                    intent.putExtra("buy_remove_ads_position", "topcard");
                    LocalBroadcastManager.getInstance(PaintHeadBannerView.this.getContext()).sendBroadcast(intent);
                }
            });
            return view;
        }

        @Override
        protected void bindItem(HeadItem item, int position) {
            // The type check makes a null price or any other payload leave the text as it was.
            if (item.data instanceof String) {
                actionText.setText((String) item.data);
            }
        }

        @Override
        protected void stopAnimation() {
            animator.cancel();
        }

        @Override
        protected void startAnimation() {
            animator.start();
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_remove_ad_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_remove_ad_bg;
        }
    }

    /**
     * Community card. Besides the shared swipe motion and pulse, it pops a like icon in when the
     * card settles and shrinks it away when dragging starts. Clicking opens the community page and
     * records the click in preferences.
     */
    private class InstagramViewHolder extends BaseHeadViewHolder {
        private AppCompatTextView actionButton;
        private LinearLayout textLayout;
        private AppCompatImageView imageView;
        private AppCompatImageView likeView;
        private Animator pulseAnimator;
        private Animator showLikeAnimator;
        private Animator hideLikeAnimator;
        /**
         * Holds the like animation that is running, or null when none is. It is what lets
         * animateLike reverse a running animation instead of starting a second one on the same
         * view.
         */
        private Animator currentLikeAnimator;

        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;

        public InstagramViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.1f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            actionButton.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            imageView.setTranslationX(translationX);
            imageView.setTranslationY(translationY);
            imageView.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_instagram, parent, false);
            actionButton = view.findViewById(R.id.action);
            textLayout = view.findViewById(R.id.text_layout);
            imageView = view.findViewById(R.id.image);
            likeView = view.findViewById(R.id.like);
            // Pivots can only be set once the view is measured. The runnable re-posts itself on
            // each animation frame until both sizes are non-zero, then fixes the pivot at bottom
            // centre so the icon scales out of its base.
            likeView.post(new Runnable() {
                @Override
                public void run() {
                    if (likeView.getWidth() == 0 || likeView.getHeight() == 0) {
                        likeView.postOnAnimation(this);
                    } else {
                        likeView.setPivotX(likeView.getWidth() / 2f);
                        likeView.setPivotY(likeView.getHeight());
                    }
                }
            });
            pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(actionButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            pulseAnimator.setDuration(600L);

            // Pop-in takes 200 ms and shrink-away takes 150 ms. On Android, cancel also delivers
            // onAnimationEnd, so both end listeners clear currentLikeAnimator, whether the
            // animation finished or was cut short.
            showLikeAnimator = ObjectAnimator.ofPropertyValuesHolder(likeView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1));
            showLikeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentLikeAnimator = null;
                }
            });
            showLikeAnimator.setDuration(200L);

            hideLikeAnimator = ObjectAnimator.ofPropertyValuesHolder(likeView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0));
            hideLikeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentLikeAnimator = null;
                }
            });
            hideLikeAnimator.setDuration(150L);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the page opens, and the community flag is
                    // recorded after.
                    Analytics.logFlurryEventPairs("topcard_click", "page", "join");
                    UiUtils.openInstagram(v.getContext());
                    markProjectCommunityClicked();
                }
            });
            return view;
        }

        @Override
        protected void bindItem(HeadItem item, int position) {
            // Binding collapses the like icon to zero scale, so every settle replays the pop-in
            // from nothing rather than from whatever state a rebind left.
            likeView.setScaleX(0f);
            likeView.setScaleY(0f);
        }

        @Override
        protected void stopAnimation() {
            pulseAnimator.cancel();
            animateLike(false);
        }

        @Override
        protected void startAnimation() {
            pulseAnimator.start();
            animateLike(true);
        }

        /**
         * Four cases. Nothing running starts the requested animation. Show while hiding cancels
         * the hide and starts the show. Hide while showing does the reverse. A request matching
         * the running animation is ignored, so repeated calls do not restart it.
         */
        public void animateLike(boolean show) {
            if (currentLikeAnimator == null) {
                currentLikeAnimator = show ? showLikeAnimator : hideLikeAnimator;
                currentLikeAnimator.start();
            } else {
                if (show) {
                    if (currentLikeAnimator == hideLikeAnimator) {
                        // The cancel makes the end listener null the field, which is why the new
                        // animator is assigned only after the cancel returns.
                        currentLikeAnimator.cancel();
                        currentLikeAnimator = showLikeAnimator;
                        currentLikeAnimator.start();
                    }
                } else {
                    if (currentLikeAnimator == showLikeAnimator) {
                        currentLikeAnimator.cancel();
                        currentLikeAnimator = hideLikeAnimator;
                        currentLikeAnimator.start();
                    }
                }
            }
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_instagram_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_instagram_bg;
        }
    }

    /**
     * Featured-paint card. It shows the best available thumbnail for the chosen paint, marks
     * finished work, and sends the card to be opened when clicked.
     */
    public class PaintViewHolder extends BaseHeadViewHolder {
        private AppCompatImageView imageView;
        private View completeView;
        private AppCompatTextView actionButton;
        private LinearLayout textLayout;
        private FrameLayout imageLayout;
        @Nullable
        private OnPaintViewClickListener clickListener;
        /**
         * The same object that sits in the outer items list. refreshPaints therefore updates what
         * this holder sees, and a loadedCard chosen here persists across rebinds.
         */
        private PaintHeadData paintData;
        private Animator animator;

        private Interpolator interpolator = PathInterpolatorCompat.create(0.309f, 0.64f, 0.648f, 1f);

        private float clipWidth;
        private float clipHeight;

        public PaintViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            clipWidth = getResources().getDimension(R.dimen.head_clip_width) * 1.1f;
            clipHeight = getResources().getDimension(R.dimen.head_clip_height) * 0.3f;
        }

        @Override
        protected void updateOffset(float paddingOffset, boolean next) {
            float alpha, translationX, translationY, rotation;
            if (next) {
                alpha = (paddingOffset - 0.55f) / 0.45f;
                translationX = clipWidth * (1f - paddingOffset);
                translationY = clipHeight * (1 - interpolator.getInterpolation(paddingOffset));
                rotation = 30f * (1f - paddingOffset);
            } else {
                float mOffset = 1f - paddingOffset;
                translationX = -clipWidth * paddingOffset;
                translationY = clipHeight * (1 - interpolator.getInterpolation(mOffset));
                alpha = (mOffset - 0.55f) / 0.45f;
                rotation = -30f * paddingOffset;
            }

            actionButton.setAlpha(alpha);
            textLayout.setAlpha(alpha);

            // The whole image layout moves, not just the image, so everything inside it follows
            // the swipe.
            imageLayout.setTranslationX(translationX);
            imageLayout.setTranslationY(translationY);
            imageLayout.setRotation(rotation);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.layout_head_paint, parent, false);
            imageView = view.findViewById(R.id.image);
            completeView = view.findViewById(R.id.complete);
            actionButton = view.findViewById(R.id.action);
            textLayout = view.findViewById(R.id.text_layout);
            imageLayout = view.findViewById(R.id.image_layout);
            animator = ObjectAnimator
                    .ofPropertyValuesHolder(actionButton,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.12f, 1, 1.12f, 1),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.12f, 1, 1.12f, 1)
                    );
            animator.setDuration(600L);

            // On phones the image gets a right margin of 2% of the screen width. For example, a
            // 1080 px width gives (int) 21.6 = 21 px. Tablets keep the margin from the layout.
            if (!UiUtils.isTablet(PaintHeadBannerView.this.getContext())) {
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) imageLayout.getLayoutParams();
                layoutParams.rightMargin = (int) (UiUtils.getScreenWidth(PaintHeadBannerView.this.getContext()) * 0.02f);
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a paint is bound. bindItem also disables the view
                    // until an image has appeared, which blocks clicks made before that.
                    if (paintData == null || paintData.isPaintIdEmpty()) {
                        return;
                    }

                    // A temporary cover wins over the paint's own card, so the click opens the
                    // artwork the user can actually see.
                    PaintWorkItem item = paintData.loadedCard != null ? paintData.loadedCard : paintData.paintCard;
                    if (clickListener != null) {
                        clickListener.onPaintClick(item);
                    }
                }
            });
            return view;
        }

        @Override
        protected void bindItem(HeadItem item, int position) {
            if (item.data instanceof PaintHeadData) {
                paintData = (PaintHeadData) item.data;
                PaintWorkItem workItem = paintData.paintCard;
                // Clearing the image and disabling the card stops the previous paint's image, or a
                // stale click, from showing through while the new image loads.
                imageView.setImageDrawable(null);
                itemView.setEnabled(false);
                // Fast path: the paint has a local thumbnail. It is loaded with memory and disk
                // caches bypassed, so Glide reads the current file and not an older cached copy.
                File file = PaintFiles.getThumbnailFile(workItem.getItemId());
                if (file.exists()) {
                    GlideHelper.withView(imageView).load(Uri.fromFile(file)).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (itemView != null) {
                                itemView.setEnabled(true);
                            }
                            // Returning false lets Glide go on and put the drawable into imageView
                            // itself. The listener only re-enables clicks.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException glideException, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                } else {
                    // No local thumbnail, so a temporary cover is chosen in this order: an earlier
                    // loadedCard, then the previously featured paint if its thumbnail exists, then
                    // the extraPaints pool.
                    PaintWorkItem loadedCard = paintData.loadedCard;
                    if (loadedCard == null && !TextUtils.isEmpty(lastPaintId) && PaintFiles.getThumbnailFile(lastPaintId).exists()) {
                        if (paintViewClickListener != null) {
                            loadedCard = new PaintWorkItem(paintViewClickListener.getPaintEntity(lastPaintId));
                        }
                    }

                    if (loadedCard == null) {
                        // Only extra paints with a local thumbnail qualify, and finished ones are
                        // skipped unless they are the last entry. Example: [X without thumbnail, Y
                        // finished, Z finished and last] skips X and Y, then takes Z.
                        for (int i = 0; i < extraPaints.size(); i++) {
                            PaintItem paint = extraPaints.get(i);
                            if (paint == null || !PaintFiles.getThumbnailFile(paint.itemId).exists()) {
                                continue;
                            }

                            PaintDataEntity entity = paintViewClickListener == null ? null : paintViewClickListener.getPaintEntity(paint.itemId);

                            if (entity != null && entity.isFinished() && i < extraPaints.size() - 1) {
                                continue;
                            }

                            // An entity, when present, supplies the stored card state. Otherwise
                            // the card is built from the remote item.
                            loadedCard = entity == null ? new PaintWorkItem(paint) : new PaintWorkItem(entity);
                            // Removing the chosen entry keeps it from being handed out again on a
                            // later bind. The loop breaks at once, so removing while iterating
                            // causes no index problem.
                            extraPaints.remove(paint);
                            break;
                        }
                    }

                    if (loadedCard != null) {
                        paintData.loadedCard = loadedCard;
                        final String loadedItemId = loadedCard.getItemId();
                        GlideHelper.withView(imageView).load(Uri.fromFile(PaintFiles.getThumbnailFile(loadedItemId))).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                // The request finishes asynchronously. The image is shown only if
                                // this holder still points at the same temporary cover, so a late
                                // result cannot overwrite a newer card.
                                if (paintData != null && paintData.loadedCard != null && TextUtils.equals(paintData.loadedCard.getItemId(), loadedItemId)) {
                                    if (imageView != null) {
                                        imageView.setImageDrawable(resource);
                                        itemView.setEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }

                    // requestTime is captured here so the callback can measure how long the remote
                    // load took.
                    final long requestTime = System.currentTimeMillis();
                    // The width is appended to the thumbnail URL before loading. The callback
                    // recomputes the same string to confirm the result still belongs to the bound
                    // paint.
                    final String cardThumbUrl = UiUtils.appendImageWidth(paintData.paintCard.getThumbUrl());
                    GlideHelper.withView(imageView).asBitmap().load(cardThumbUrl).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                                                 @Override
                                                                                 public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                                                     // A result for a paint this holder no longer shows
                                                                                     // is dropped entirely: nothing is saved and nothing
                                                                                     // is displayed.
                                                                                     if (paintData != null && TextUtils.equals(cardThumbUrl, UiUtils.appendImageWidth(paintData.paintCard.getThumbUrl()))) {
                                                                                         // The downloaded bitmap is stored under the featured
                                                                                         // paint's id and the temporary cover is dropped,
                                                                                         // since the real artwork is now available.
                                                                                         BitmapUtils.saveBitmapAndRegister(resource, paintData.paintId);
                                                                                         paintData.loadedCard = null;

                                                                                         if (imageView != null) {
                                                                                             imageView.setImageBitmap(resource);
                                                                                             itemView.setEnabled(true);
                                                                                         }

                                                                                         // The badge is recomputed from the featured paint's
                                                                                         // own progress, because the temporary cover that set
                                                                                         // it earlier was just discarded.
                                                                                         if (completeView != null) {
                                                                                             if (paintData.progress >= 1f) {
                                                                                                 completeView.setVisibility(View.VISIBLE);
                                                                                             } else {
                                                                                                 completeView.setVisibility(View.GONE);
                                                                                             }
                                                                                         }

                                                                                         // The flag is cleared here after the first remote
                                                                                         // image for a newly chosen paint arrives, so later
                                                                                         // binds do not see it.
                                                                                         if (lastPaintChanged) {
                                                                                             lastPaintChanged = false;
                                                                                             long elapsed = System.currentTimeMillis() - requestTime;
                                                                                             if (elapsed > 5000L && elapsed > 8000L) {
                                                                                                 int compareResult = elapsed < 10000L ? -1 : elapsed == 10000L ? 0 : 1;
                                                                                             }
                                                                                         }
                                                                                     }
                                                                                 }

                                                                                 @Override
                                                                                 public void onLoadCleared(@Nullable Drawable placeholder) {

                                                                                 }
                                                                             }
                            );
                }

                // Badge rule at bind time: when a temporary cover is in use, its completed state
                // decides. Otherwise a progress of 1 or more shows it.
                completeView.setVisibility(View.GONE);
                if (paintData.loadedCard != null) {
                    if (paintData.loadedCard.isCompleted()) {
                        completeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (paintData.progress >= 1f) {
                        completeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void stopAnimation() {
            animator.cancel();
        }

        @Override
        protected void startAnimation() {
            animator.start();
        }

        public void setClickListener(OnPaintViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected int getClipResId() {
            return R.drawable.head_paint_image_clip;
        }

        @Override
        protected int getBgResId() {
            return R.drawable.head_image_bg;
        }
    }

    /**
     * The host implements this. getPaintEntity may return null for a paint never stored, and every
     * lookup in this file guards against that null.
     */
    public interface OnPaintViewClickListener {
        @Nullable
        PaintDataEntity getPaintEntity(@NonNull String itemId);

        void onPaintClick(PaintWorkItem paintWorkItem);
    }

    /**
     * Adapter that presents items as an endless loop. Virtual positions run up to size*100000 and
     * are reduced modulo size everywhere, and the adapter also reacts to page changes for the
     * dots, animations and analytics.
     */
    private class HeadPagerAdapter extends HeadViewGroup.PageAdapter<BaseHeadViewHolder> implements HeadViewGroup.OnPageChangeListener {
        private List<HeadItem> items = new ArrayList<>();
        private HeadViewGroup viewGroup;
        private Context context;
        private LayoutInflater inflater;
        @Nullable
        private OnPaintViewClickListener paintListener;
        private OnPhotoViewClickListener photoListener;
        private OnTopicViewClickListener topicListener;
        private OnLogInViewClickListener logInListener;

        /**
         * Last settled virtual position, kept so the idle handler can tell when the pager has
         * drifted near either end of the virtual range.
         */
        private int currentPosition;

        /**
         * Example with 5 items: virtual position 250003 maps to 3. With no items it returns 0, and
         * the callers' range checks then reject it.
         */
        private int toRealPosition(int position) {
            if (items.size() > 0) {
                return position % items.size();
            }
            return 0;
        }

        private HeadPagerAdapter(HeadViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            this.context = viewGroup.getContext();
            inflater = LayoutInflater.from(context);
        }

        /**
         * The list is copied, so later changes to the caller's list do not reach the adapter. With
         * 5 items the pager jumps to 250000, which maps to item 0, leaving about 250000 pages of
         * travel each way.
         */
        private void setItems(List<HeadItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataChanged();
            // With 0 or 1 item, getCount equals the item count and no jump is made, so a single
            // card does not loop.
            if (items.size() > 1) {
                //从中间位置开始，便于双向循环滑动
                currentPosition = items.size() * 50000;
                viewGroup.setCurrentItem(currentPosition);
            }
        }

        @Override
        public void onPageScrolled(int position, int nextPage, float nextPageOffset) {
            if (nextPageOffset > 0.9f) {
                int realPosition = toRealPosition(position);
                if (realPosition >= 0 && realPosition < indicatorImages.size()) {
                    ImageView imageView = indicatorImages.get(realPosition);
                    imageView.setImageResource(R.drawable.indicator_drawable_dot);
                }

                realPosition = toRealPosition(nextPage);
                if (realPosition >= 0 && realPosition < indicatorImages.size()) {
                    ImageView imageView = indicatorImages.get(realPosition);
                    imageView.setImageResource(R.drawable.indicator_drawable);
                }
            }
        }

        @Override
        public int getCount() {
            // Example: 5 items give 500000 virtual pages, and a single item gives exactly 1.
            if (items.size() > 1) {
                return items.size() * 100000;
            }
            return items.size();
        }

        @Override
        public int getViewType(int position) {
            position = toRealPosition(position);
            if (items.isEmpty() || position < 0 || position >= items.size()) {
                return -1;
            }
            return items.get(position).type;
        }

        @Override
        public BaseHeadViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PAINT) {
                PaintViewHolder holder = new PaintViewHolder(inflater, parent);
                holder.setClickListener(paintListener);
                return holder;
            } else if (viewType == TYPE_SUBSCRIPTION) {
                return new RemoveAdViewHolder(inflater, parent);
            } else if (viewType == TYPE_INSTAGRAM) {
                return new InstagramViewHolder(inflater, parent);
            } else if (viewType == TYPE_PHOTO) {
                PhotoViewHolder photoViewHolder = new PhotoViewHolder(inflater, parent);
                photoViewHolder.setClickListener(photoListener);
                return photoViewHolder;
            } else if (viewType == TYPE_TOPIC) {
                TopicViewHolder topicViewHolder = new TopicViewHolder(inflater, parent);
                topicViewHolder.setClickListener(topicListener);
                return topicViewHolder;
            }
            else {
                LogInViewHolder logInViewHolder = new LogInViewHolder(inflater, parent);
                logInViewHolder.setClickListener(logInListener);
                return logInViewHolder;
            }
        }

        /**
         * With one or no items there is nowhere to move, so the auto-scroll tick does nothing.
         */
        public void scrollToNext() {
            if (items.size() > 1) {
                viewGroup.smoothScrollToNext();
            }
        }

        @Override
        public void bindHolder(BaseHeadViewHolder holder, int position) {
            position = toRealPosition(position);
            if (!items.isEmpty() && position >= 0 && position < items.size()) {
                HeadItem item = items.get(position);
                holder.bindItem(item, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            //空闲
            if (state == 0) {
                if (inView) {
                    startAutoScroll();
                }
                if (items.size() > 1) {
                    //接近两端时跳回中间区域
                    if (currentPosition < items.size()) {
                        currentPosition += items.size() * 50000;
                        viewGroup.setCurrentItem(currentPosition);
                    } else if (currentPosition >= items.size() * 99999) {
                        currentPosition -= items.size() * 50000;
                        viewGroup.setCurrentItem(currentPosition);
                    } else {
                        // The card animation starts only when no jump was made. After a jump the
                        // pager shows a different holder than the one this code would reach.
                        HeadViewGroup.PageHolder holder = viewGroup.getCurrentViewHolder();
                        if (holder instanceof BaseHeadViewHolder) {
                            ((BaseHeadViewHolder) holder).startAnimation();
                        }
                    }
                }
            //拖动
            } else if (state == 1) {
                // Dragging stops the current card's pulse and hides the community card's like
                // icon. Both restart when the next settle reaches idle.
                HeadViewGroup.PageHolder holder = viewGroup.getCurrentViewHolder();
                if (holder instanceof BaseHeadViewHolder) {
                    ((BaseHeadViewHolder) holder).stopAnimation();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            position = toRealPosition(position);
            if (inView && !items.isEmpty() && position >= 0 && position < items.size()) {
                HeadItem item = items.get(position);
                if (item != null) {
                    if (item.type == TYPE_INSTAGRAM) {
                        onInstagramSlideShown();
                    } else if (item.type == TYPE_SUBSCRIPTION) {
                        Analytics.logFlurryEvent("p_premium_show");
                    }
                }
            }

            // Every dot is reset, not just two, so the indicator stays correct after jumps such as
            // recentering or setItems.
            for (int i = 0; i < indicatorImages.size(); i++) {
                if (i == position) {
                    ImageView imageView = indicatorImages.get(i);
                    imageView.setImageResource(R.drawable.indicator_drawable);
                } else {
                    ImageView imageView = indicatorImages.get(i);
                    imageView.setImageResource(R.drawable.indicator_drawable_dot);
                }
            }
        }

        public void setLogInClickListener(OnLogInViewClickListener clickListener) {
            this.logInListener = clickListener;
        }
        public void setPaintClickListener(@Nullable OnPaintViewClickListener clickListener) {
            this.paintListener = clickListener;
        }

        public void setPhotoClickListener(OnPhotoViewClickListener clickListener) {
            this.photoListener = clickListener;
        }

        public void setTopicClickListener(OnTopicViewClickListener clickListener) {
            this.topicListener = clickListener;
        }
    }

    private static class PaintHeadData {
        private String paintId;
        private PaintWorkItem paintCard;
        /**
         * paintCard本地无封面时临时选取的封面
         */
        private PaintWorkItem loadedCard;
        private float progress = 0f;

        private boolean isPaintIdEmpty() {
            return TextUtils.isEmpty(paintId);
        }

        /**
         * A null entity leaves everything unchanged. Otherwise paintCard is refreshed from the
         * entity when present, and progress is taken from the entity.
         */
        private void updateFromEntity(PaintDataEntity entity) {
            if (entity != null) {
                if (paintCard != null) {
                    paintCard.fillFrom(entity);
                }
                this.progress = entity.getProgress();
            }
        }

        /**
         * Resets all featured state to this item, with progress 0 when it has no entity.
         * loadedCard is left untouched here, since setFromPaint only runs on a fresh PaintHeadData
         * during rebuildItems.
         */
        private void setFromPaint(PaintItem item, PaintDataEntity entity) {
            paintId = item.itemId;
            if (entity != null) {
                this.progress = entity.getProgress();
            } else {
                this.progress = 0f;
            }
            paintCard = new PaintWorkItem(item);
        }
    }
}
