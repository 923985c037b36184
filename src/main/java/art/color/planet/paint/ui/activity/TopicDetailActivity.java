/*
 * Shows one topic's list of paintings: a header image, title, picture count and price, with a
 * coin-based unlock and entry into painting or preview for each item. onCreate reads the topic id,
 * asks TopicDetailViewModel for the thumbnail URL and topic fields, builds the views, then starts
 * the list query. It observes paint records and the TimeBank balance to refresh item progress and
 * animate coin changes. A background HandlerThread logs a "show" behavior event for each item that
 * stays fully visible for one second. The unlocked state is read from the view model again on
 * bind, on click, and on finish, so the screen follows whatever the model currently reports.
 */
package art.color.planet.paint.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.app.AppRequestManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.store.StoreActivity;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.UnlockTopicDialog;
import art.color.planet.paint.ui.view.CoinRewardView;
import art.color.planet.paint.ui.view.LoadingView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.ui.viewmodel.TopicDetailViewModel;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvara.app.analytics.Analytics;
import com.calvara.app.core.AppContext;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen for one topic, launched with INTENT_VALUE_TOPIC_ID (required) and optionally
 * INTENT_VALUE_TOPIC_IMAGE_COLOR; on finish it returns RESULT_CODE_UNLOCKED or RESULT_CODE_LOCKED
 * so the caller can refresh its own lock badge.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_VALUE_TOPIC_ID = "topic_id";
    public static final String INTENT_VALUE_TOPIC_IMAGE_COLOR = "topic_image_color";

    /**
     * Result codes set in finish(); no result is set when the activity closes before the view
     * model exists, because the topic id was empty.
     */
    public static final int RESULT_CODE_LOCKED = 1001;
    public static final int RESULT_CODE_UNLOCKED = 1002;

    private TopicDetailViewModel topicDetailViewModel;

    private String thumbUrl;
    private int topicImageColor;
    private String topicId;

    private AppBarLayout appBarLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView picsView;
    private AppCompatTextView unlockActionView;
    private AppCompatImageView detailCloseView;
    private FrameLayout actionBarLayout;
    private FrameLayout detailBarLayout;
    private AppCompatImageView detailBarCloseView;
    private AppCompatTextView detailBarTitleView;
    private AppCompatTextView detailBarPicsView;

    private RelativeLayout getMoreTagLayout;
    private AppCompatTextView coinNumberTextView;
    private AppCompatImageView coinIconView;
    private AppCompatImageView subCoinIconView;

    private RecyclerView recyclerView;

    /**
     * Backing list for ItemAdapter; it is replaced in place by queryList and refilled with paint
     * progress by updateList, so the adapter always reads this same instance.
     */
    private List<PaintWorkItem> paintWorkItemList = new ArrayList<>();
    private AppRequestBuilder<Drawable> localRequest;
    private AppRequestBuilder<Drawable> remoteRequest;

    private LoadingView loadingView;

    private ConstraintLayout loadingFailLayout;

    private ConstraintLayout animationLayout;
    private View animationBgView;
    private MyLottieAnimationView animationView;
    private AppCompatTextView animationTitleView;

    private ItemAdapter adapter;
    private GridLayoutManager layoutManager;
    private AppCompatImageView headImageView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Shows the remove-ads button inside the root layout, but only while this screen is resumed,
     * so a broadcast aimed at another visible screen does not also draw it here.
     */
    private BroadcastReceiver buyRemoveAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            ViewGroup rootLayout = findViewById(R.id.root_layout);
            if(rootLayout!=null){
                RemoveAdsPurchase.showRemoveAdsButton(TopicDetailActivity.this, rootLayout, intent.getStringExtra("buy_remove_ads_position"));
            }
        }
    };
    private CoordinatorLayout rootLayout;
    private CollapsingToolbarLayout headLayout;
    private AppCompatImageView headImageMaskView;

    /**
     * Set from the return value of UnlockTopicDialog.showDialog and cleared in the dialog's
     * dismiss callback, so a second tap on unlock or on a locked item cannot stack a second
     * dialog.
     */
    private boolean unlockTopicDialogShowing = false;

    /**
     * Last balance this screen has seen. It is taken when the activity object is built and updated
     * after every TimeBank change, so the listener can diff old and new values.
     */
    private int coinNumber = TimeBank.getInstance().getValue();

    /**
     * Chooses an animation from the difference between the cached and new balance. For example, 50
     * to 80 while resumed plays the add animation with 30; 80 to 50 plays the sub-coin animation,
     * whose end handler writes the new number. When not resumed, or when the value is unchanged,
     * only the text is set.
     */
    private TimeBank.Listener onCoinNumberChangeListener = new TimeBank.Listener() {
        @Override
        public void onChanged(int integer) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                if (coinNumber > integer) {
                    // sub coin
                    TopicDetailActivity.this.showSubCoinAnimation();
                } else if (coinNumber < integer) {
                    // add coin
                    TopicDetailActivity.this.showAddCoinAnimation(integer - coinNumber);
                } else {
                    TopicDetailActivity.this.coinNumberTextView.setText(String.valueOf(integer));
                }
            } else {
                TopicDetailActivity.this.coinNumberTextView.setText(String.valueOf(integer));
            }
            // Updated last so the next change is diffed against this value; if it were updated
            // first, every later change would look like no change.
            coinNumber = integer;
        }
    };

    @Override
    public void finish() {
        // The view model is null only when onCreate returned on an empty topic id; in that case no
        // result code is set.
        if (topicDetailViewModel != null) {
            setResult(topicDetailViewModel.queryIsUnlocked(topicId) ? RESULT_CODE_UNLOCKED : RESULT_CODE_LOCKED);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login screen's result is handled. The add animation is built before
        // TimeBank.add, so CoinRewardView receives the balance from before the login bonus, plus
        // the bonus.
        if(requestCode == LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE) {
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("IS_FIRST_LOGIN", false)) {
                int addedCoins = data.getIntExtra("COIN_NUMBER", 0);
                showAddCoinAnimation(addedCoins);
                TimeBank.getInstance().add(addedCoins, "LOGIN");
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Root-level click handler shared by the header, retry and store views. The detail bar and the
     * unlock animation overlay also register this listener but have no case here, so taps on them
     * are consumed and go no further.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_close:
            case R.id.detail_bar_close:
                finish();
                break;
            case R.id.unlock_action:
                showUnlockDialog();
                break;
            case R.id.loading_fail:
                // Retry: the failure layout is hidden before querying again, and queryList shows
                // it again if the new attempt also fails.
                loadingFailLayout.setVisibility(View.GONE);
                queryList();
                break;
            case R.id.get_more_tag_layout:
                Intent storeIntent = new Intent(this, StoreActivity.class);
                ActivityUtils.startActivity(this, storeIntent);
                Analytics.logFlurryEventPairs("store_show", "position", "selection");
                break;
        }
    }

    /**
     * Order matters: initData must create the image requests before initView builds the adapter
     * whose holders use them, the views must exist before setTopicImageColor and subscribeData
     * touch them, and initBehavior creates the logging handler last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getIntent().getStringExtra(INTENT_VALUE_TOPIC_ID);
        if (TextUtils.isEmpty(topicId)) {
            finish();
            return;
        }

        // -1 means no color was passed; loadHeadImage then derives one from the header bitmap.
        topicImageColor = getIntent().getIntExtra(INTENT_VALUE_TOPIC_IMAGE_COLOR, -1);

        topicDetailViewModel = ViewModelProviders.of(this, new BaseViewModel.Factory(getApplication())).get(TopicDetailViewModel.class);
        thumbUrl = topicDetailViewModel.queryThumbUrl(topicId);
        // A topic the view model has no thumbnail for cannot be shown, so the screen closes before
        // inflating its layout.
        if (TextUtils.isEmpty(thumbUrl)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_topic_detail);

        initData();
        initView();
        setTopicImageColor(topicImageColor);
        loadHeadImage();
        subscribeData();
        queryList();

        initBehavior();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned before initData, so there is no registered receiver to
        // remove.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(buyRemoveAdsReceiver);
        }
        TimeBank.getInstance().removeListener(onCoinNumberChangeListener);
        // The handler is null when onCreate returned before initBehavior.
        if (behaviorShowHandler != null) {
            behaviorShowHandler.getLooper().quitSafely();
        }
    }

    /**
     * Local thumbnail files are loaded with no disk or memory cache, so each bind reads the file
     * as it is now rather than an earlier image cached for the same path. Remote thumbnails keep
     * Glide's default caching.
     */
    private void initData() {
        AppRequestManager requestManager = GlideHelper.withFragmentActivity(this);
        localRequest = requestManager.asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        remoteRequest = requestManager.asDrawable();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(buyRemoveAdsReceiver, new IntentFilter("buy_remove_ads"));
    }

    private void initView() {
        rootLayout = findViewById(R.id.root_layout);
        appBarLayout = findViewById(R.id.app_bar);
        headLayout = findViewById(R.id.head_layout);
        headImageView = findViewById(R.id.head_image);
        headImageMaskView = findViewById(R.id.head_image_mask);
        titleView = findViewById(R.id.title);
        picsView = findViewById(R.id.pics);
        unlockActionView = findViewById(R.id.unlock_action);
        detailCloseView = findViewById(R.id.detail_close);
        actionBarLayout = findViewById(R.id.action_bar_layout);

        getMoreTagLayout = findViewById(R.id.get_more_tag_layout);
        coinNumberTextView = findViewById(R.id.coin_number_text);
        coinIconView = findViewById(R.id.coin_icon);
        subCoinIconView = findViewById(R.id.sub_coin_icon);

        detailBarLayout = findViewById(R.id.detail_bar);
        detailBarCloseView = findViewById(R.id.detail_bar_close);
        detailBarTitleView = findViewById(R.id.detail_bar_title);
        detailBarPicsView = findViewById(R.id.detail_bar_pics);

        recyclerView = findViewById(R.id.recycler_view);

        loadingView = findViewById(R.id.loading_view);
        loadingFailLayout = findViewById(R.id.loading_fail);
        animationLayout = findViewById(R.id.animation_layout);
        animationBgView = findViewById(R.id.animation_bg);
        animationView = findViewById(R.id.animation_view);
        animationTitleView = findViewById(R.id.animation_title);

        // Fades in the compact detail bar over the last tenth of the app bar's collapse. For
        // example, with a height of 600 and an offset of -570, s is 0.95 and the alpha is (0.95 -
        // 0.9) / 0.1 = 0.5; below 0.9 the bar is gone.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float s = verticalOffset * -1f / appBarLayout.getHeight();
                if (s >= 1) {
                    detailBarLayout.setVisibility(View.VISIBLE);
                    detailBarLayout.setAlpha(1f);
                } else if (s >= 0.9f) {
                    detailBarLayout.setVisibility(View.VISIBLE);
                    detailBarLayout.setAlpha((s - 0.9f) / 0.1f);
                } else {
                    detailBarLayout.setVisibility(View.GONE);
                    detailBarLayout.setAlpha(0f);
                }
            }
        });

        // With no scroll flags the header stays fixed while the list is still loading; queryList
        // sets non-zero flags once items arrive, so the header can collapse.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headLayout.getLayoutParams();
        params.setScrollFlags(0);

        boolean isUnlocked = topicDetailViewModel.queryIsUnlocked(topicId);

        // A locked topic has a taller header to make room for the unlock button and coin tag;
        // showUnlockAnimation animates between these same two dimensions.
        headLayout.getLayoutParams().height = getResources().getDimensionPixelOffset(isUnlocked ?
                R.dimen.topic_detail_head_height_unlock : R.dimen.topic_detail_head_height_lock);

        // INVISIBLE rather than GONE keeps the unlock button's space in the layout, while the coin
        // tag is removed entirely.
        unlockActionView.setVisibility(isUnlocked ? View.INVISIBLE : View.VISIBLE);
        getMoreTagLayout.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);

        String title = topicDetailViewModel.queryTitle(topicId);
        titleView.setText(title);
        detailBarTitleView.setText(title);

        String picsDesc = UiUtils.formatTemplate(getString(R.string.gvessel_topic_detail_pics), topicDetailViewModel.queryPics(topicId));
        picsView.setText(picsDesc);
        detailBarPicsView.setText(picsDesc);

        unlockActionView.setText(UiUtils.formatTemplate(getString(R.string.gvessel_topic_detail_unlock_coins), topicDetailViewModel.queryPrice(topicId)));

        unlockActionView.setOnClickListener(this);
        detailCloseView.setOnClickListener(this);
        getMoreTagLayout.setOnClickListener(this);
        detailBarLayout.setOnClickListener(this);
        detailBarCloseView.setOnClickListener(this);
        loadingFailLayout.setOnClickListener(this);
        animationLayout.setOnClickListener(this);

        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.paint_list_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        // On each scroll, every fully visible item that is enabled (its thumbnail has loaded) is
        // passed to postBehaviorShow; that method drops duplicates, so repeated scroll events are
        // harmless.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                for (int i = firstVisible; i <= lastVisible; i++) {
                    View itemView = layoutManager.findViewByPosition(i);
                    if (itemView == null || !itemView.isEnabled()) {
                        continue;
                    }
                    postBehaviorShow(i);
                }
            }
        });
    }

    /**
     * The listener returns false in both callbacks, so Glide still draws the bitmap into the
     * header view; palette extraction runs only when no color came with the intent.
     */
    private void loadHeadImage() {
        GlideHelper.withFragmentActivity(this)
                .asBitmap()
                .load(thumbUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (topicImageColor == -1) {
                            getTopicImageColor(resource, new ColorCallback() {
                                @Override
                                public void onColor(int color) {
                                    setTopicImageColor(color);
                                }
                            });
                        }
                        return false;
                    }
                })
                .into(headImageView);
    }

    /**
     * Blends each channel 70% toward white: a red of 100 gives (int)(178.5 + 30) = 208, and 0
     * gives 178. With the default -1 every channel is 255, so the blend is white until the palette
     * color arrives. The root and header mask get the blend, and the detail bar gets the raw
     * color.
     */
    private void setTopicImageColor(int color) {
        int darkColor = Color.rgb((int) (0.7 * 255 + 0.3f * Color.red(color)), (int) (0.7 * 255 + 0.3f * Color.green(color)), (int) (0.7 * 255 + 0.3f * Color.blue(color)));
        rootLayout.setBackgroundColor(darkColor);
        headImageMaskView.setColorFilter(darkColor);
        detailBarLayout.setBackgroundColor(color);
    }

    /**
     * The looper belongs to this thread. Runnables from postBehaviorShow run on it, and onDestroy
     * quits it.
     */
    private void initBehavior() {
        HandlerThread handlerThread = new HandlerThread("behavior_show");
        handlerThread.start();
        behaviorShowHandler = new Handler(handlerThread.getLooper());
    }

    private void showUnlockDialog() {
        // With enough coins the confirm dialog is shown; otherwise the store opens with the same
        // analytics event as the coin tag.
        if (TimeBank.getInstance().getValue().intValue() >= topicDetailViewModel.queryPrice(topicId)) {
            if(unlockTopicDialogShowing){
                return;
            }
            // On confirm, the price is subtracted first; while resumed, the TimeBank listener then
            // plays the sub-coin animation. Next the topic is marked unlocked in the model, and
            // the unlock animation runs last.
            unlockTopicDialogShowing = UnlockTopicDialog.showDialog(this, topicDetailViewModel.queryPrice(topicId), topicDetailViewModel.queryTitle(topicId), new UnlockTopicDialog.UnlockListener() {
                @Override
                public void unlock() {
                    Analytics.logFlurryEvent("myphoto_pic_unlock");
                    TimeBank.getInstance().subtract(topicDetailViewModel.queryPrice(topicId), "SELECTION");
                    topicDetailViewModel.unlockTopicDetail(topicId);
                    showUnlockAnimation();
                }

                @Override
                public void dismiss() {
                    unlockTopicDialogShowing = false;
                }
            });
        } else {
            Intent intent = new Intent(this, StoreActivity.class);
            ActivityUtils.startActivity(this, intent);
            Analytics.logFlurryEventPairs("store_show", "position", "selection");
        }
    }

    /**
     * Two phases. First, the lottie animation plays; the title fades in, holds, then fades out
     * across 1200–2200 ms (seven keyframes, so each fade takes about a sixth of the 1000 ms); the
     * backdrop fades from 0.85 to 0 across 1900–2400 ms. When both end, the second phase below
     * collapses the lock UI.
     */
    private void showUnlockAnimation() {
        animationLayout.setVisibility(View.VISIBLE);
        animationView.playAnimation();

        animationTitleView.setAlpha(0f);
        ObjectAnimator a1 = ObjectAnimator.ofFloat(animationTitleView, View.ALPHA, 0f, 1f, 1f, 1f, 1f, 1f, 0f);
        a1.setStartDelay(1200);
        a1.setDuration(1000);

        ObjectAnimator a2 = ObjectAnimator.ofFloat(animationBgView, View.ALPHA, 0.85f, 0f);
        a2.setStartDelay(1900);
        a2.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(a1, a2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator b1 = ObjectAnimator.ofFloat(unlockActionView, View.ALPHA, 1f, 0f);
                b1.setDuration(200);

                ObjectAnimator b2 = ObjectAnimator.ofFloat(getMoreTagLayout, View.ALPHA, 1f, 0f);
                b2.setDuration(200);

                ValueAnimator b3 = ValueAnimator.ofInt(getResources().getDimensionPixelOffset(R.dimen.topic_detail_head_height_lock),
                        getResources().getDimensionPixelOffset(R.dimen.topic_detail_head_height_unlock));
                b3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        headLayout.getLayoutParams().height = value;
                        headLayout.setLayoutParams(headLayout.getLayoutParams());
                    }
                });
                b3.setDuration(200);

                ValueAnimator b4 = ValueAnimator.ofFloat(1f, 0f);
                b4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        adapter.setItemsAlpha((Float) animation.getAnimatedValue());
                    }
                });
                b4.setDuration(300);

                AnimatorSet b5 = new AnimatorSet();
                // Every Builder call is anchored on b1. So b2 and b4 start with b1, and only b3
                // waits for b1's 200 ms to end. The lock icons fade from 0 to 300 ms, the header
                // grows from 200 to 400 ms, and the set ends at 400 ms.
                b5.play(b1).with(b2).before(b3).with(b4);
                b5.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Final states are set explicitly, so the views stay hidden even though
                        // the alpha animations only reached 0.
                        animationLayout.setVisibility(View.GONE);
                        unlockActionView.setVisibility(View.INVISIBLE);
                        getMoreTagLayout.setVisibility(View.GONE);
                    }
                });
                b5.start();
            }
        });
        animatorSet.start();
    }

    private void subscribeData() {
        // Any change to stored paint records refills progress for the current items. If this fires
        // before queryList has filled the list, the loop is empty and only an empty refresh
        // happens.
        topicDetailViewModel.getPaintRecordData().observe(this, new Observer<Map<String, PaintDataEntity>>() {
            @Override
            public void onChanged(@Nullable Map<String, PaintDataEntity> paintDataEntityMap) {
                updateList();
            }
        });
        // Shows the balance cached at construction before listening, so the text is correct even
        // before the first change arrives.
        coinNumberTextView.setText(String.valueOf(coinNumber));
        TimeBank.getInstance().addListener(onCoinNumberChangeListener);
    }

    /**
     * The spinner covers the list until the callback; on failure the retry layout is shown and the
     * old list is left untouched.
     */
    private void queryList() {
        loadingView.startLoading();
        loadingView.setVisibility(View.VISIBLE);
        topicDetailViewModel.queryTopicDetail(topicId, new TopicDetailViewModel.DetailCallback() {
            @Override
            public void onResult(boolean success, List<TopicDetail> topicDetails) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                if (success && topicDetails != null) {
                    AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headLayout.getLayoutParams();
                    // Items have arrived, so the header is now allowed to scroll and collapse with
                    // the list, replacing the zero flags set in initView.
                    params.setScrollFlags(3);
                    headLayout.setLayoutParams(headLayout.getLayoutParams());

                    // Cleared and rebuilt rather than appended, so a retry after a later failure
                    // cannot duplicate items; every item is tagged with the "selection" source.
                    paintWorkItemList.clear();
                    for (TopicDetail topicDetail : topicDetails) {
                        PaintWorkItem paintWorkItem = new PaintWorkItem(topicDetail, topicId);
                        paintWorkItem.setSource("selection");
                        paintWorkItemList.add(paintWorkItem);
                    }
                    updateList();
                } else {
                    loadingFailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies each item's stored paint data by item id (progress, completion) into the item, then
     * redraws all rows; bind reads isCompleted and the lock state from these values.
     */
    private void updateList() {
        for (PaintWorkItem paintWorkItem : paintWorkItemList) {
            paintWorkItem.fillFrom(topicDetailViewModel.getPaintDataEntity(paintWorkItem.getItemId()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks a representative color from the bitmap, preferring darker tiers: dark, then normal,
     * then light. Within a tier the more populous of the vibrant and muted swatches wins, and the
     * first tier with any swatch ends the search. For example, a missing dark vibrant swatch and a
     * present dark muted one give dark muted, even if a normal swatch is larger. The callback is
     * not called when the palette or all swatches are null.
     */
    public static void getTopicImageColor(final Bitmap bm, final ColorCallback callback) {
        Palette.from(bm)
                .generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@Nullable Palette p) {
                        if (p != null) {
                            Palette.Swatch[][] swatches = new Palette.Swatch[3][2];
                            swatches[0] = new Palette.Swatch[]{
                                    p.getDarkVibrantSwatch(),
                                    p.getDarkMutedSwatch()
                            };
                            swatches[1] = new Palette.Swatch[]{
                                    p.getVibrantSwatch(),
                                    p.getMutedSwatch()
                            };
                            swatches[2] = new Palette.Swatch[]{
                                    p.getLightVibrantSwatch(),
                                    p.getLightMutedSwatch()
                            };
                            Palette.Swatch s = null;
                            // Starting at -1 lets any non-null swatch win the first comparison;
                            // the value carries across tiers but is only reached again when a tier
                            // had no swatch.
                            int population = -1;
                            for (Palette.Swatch[] swatchArray : swatches) {
                                for (Palette.Swatch swatch : swatchArray) {
                                    if (swatch != null && swatch.getPopulation() > population) {
                                        s = swatch;
                                        population = s.getPopulation();
                                    }
                                }
                                if (s != null) {
                                    break;
                                }
                            }
                            if (s != null && callback != null) {
                                callback.onColor(s.getRgb());
                            }
                        }
                    }
                });
    }

    /**
     * Plays the coin reward overlay for a positive gain. Zero or negative amounts, views that are
     * not yet bound, or an absent app context skip it without error.
     */
    private void showAddCoinAnimation(int addIntValue) {
        if (actionBarLayout == null || coinIconView == null) {
            return;
        }
        if (addIntValue <= 0) {
            return;
        }
        if (AppContext.getContext() == null) {
            return;
        }

        CoinRewardView rewardView = new CoinRewardView(AppContext.getContext(), coinNumber, addIntValue, getMoreTagLayout, coinNumberTextView);
        // The -1, -1 size is MATCH_PARENT, so the overlay covers the whole root; it removes itself
        // when its animation completes.
        rootLayout.addView(rewardView, -1, -1);
        rewardView.playRewardAnimation(new CoinRewardView.CompletionCallback() {
            @Override
            public void onComplete() {
                rootLayout.removeView(rewardView);
            }
        });
    }

    /**
     * Any running fade is cancelled and restarted, so repeated spends show one icon. After 1400 ms
     * the icon drifts 10 dp right and 20 dp up while fading over 333 ms.
     */
    private void showSubCoinAnimation() {
        if (subCoinIconView == null) {
            return;
        }
        subCoinIconView.animate().cancel();
        subCoinIconView.setVisibility(View.VISIBLE);
        subCoinIconView.animate().alpha(0f)
                .translationX(UiUtils.dpToPx(10))
                .translationY(UiUtils.dpToPx(-20))
                .setStartDelay(1400)
                .setDuration(333)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resetting alpha and translation restores the start pose for the next
                        // spend. The number is read from TimeBank here because the listener's
                        // decrease branch does not set the text.
                        subCoinIconView.setVisibility(View.GONE);
                        subCoinIconView.setAlpha(1f);
                        subCoinIconView.setTranslationX(0f);
                        subCoinIconView.setTranslationY(0f);
                        coinNumberTextView.setText(String.valueOf(TimeBank.getInstance().getValue()));
                    }
                })
                .start();
    }

    /**
     * Sends the show event only for items never started and never finished. The item is still
     * marked as handled either way, so postBehaviorShow will not schedule it again.
     */
    private void logServerBehaviorShow(PaintWorkItem item) {
        if (item.getProgress() <= 0 && item.getPaintFinishTimes() <= 0) {
            ServerBehaviorLogger.logShow(item);
        }
        behaviorShowedItemSet.add(item);
    }

    /**
     * Unlocked: a completed item opens the preview and any other item opens the painter, and both
     * count as a show. Locked: the unlock dialog is offered instead.
     */
    private void onItemClick(PaintWorkItem item) {
        if (topicDetailViewModel.queryIsUnlocked(topicId)) {
            if (item.isCompleted()) {
                OilPreviewActivity.startPreviewActivity(TopicDetailActivity.this, item, "from_list");
            } else {
                Analytics.logFlurryEventPairs("pic_begin", "position", "selection");
                Intent intent = new Intent(TopicDetailActivity.this, PaintActivity.class);
                intent.putExtra("data_item", item);
                intent.putExtra("source", "from_topic");
                ActivityUtils.startActivity(TopicDetailActivity.this, intent);
            }
            logServerBehaviorShow(item);
        } else {
            showUnlockDialog();
        }
    }

    /**
     * Null until initBehavior runs at the end of onCreate.
     */
    private Handler behaviorShowHandler;
    /**
     * Items whose delayed check is pending. Kept separate from the handled set, so an item that
     * scrolls away before its second passes can be scheduled again later.
     */
    private final Set<PaintWorkItem> postBehaviorShowedItemSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Items already handled by logServerBehaviorShow. Both sets are synchronized because the main
     * thread and the logging thread touch them.
     */
    private final Set<PaintWorkItem> behaviorShowedItemSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * Schedules a show check only for an in-range item that is not handled, is fully visible now,
     * and is not already pending. One second later, on the logging thread, it is logged if still
     * fully visible. For example, item 4 visible at 0 s and scrolled off by 0.5 s fails the
     * recheck at 1 s, leaves the pending set, and can be scheduled again on a later scroll.
     */
    private void postBehaviorShow(final int position) {
        // Scroll or image callbacks can report positions beyond the list, for example while it is
        // being rebuilt, so out-of-range positions are dropped.
        if (position >= paintWorkItemList.size()) {
            return;
        }
        final PaintWorkItem paintWorkItem = paintWorkItemList.get(position);
        if (behaviorShowedItemSet.contains(paintWorkItem)) {
            return;
        }

        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstVisible || position > lastVisible) {
            return;
        }

        if (postBehaviorShowedItemSet.contains(paintWorkItem)) {
            return;
        }

        postBehaviorShowedItemSet.add(paintWorkItem);

        behaviorShowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed()) {
                        return;
                    }
                    // Removed before the visibility recheck, so a failed recheck leaves the item
                    // eligible again.
                    postBehaviorShowedItemSet.remove(paintWorkItem);
                    int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (position < firstVisible || position > lastVisible) {
                        return;
                    }
                    logServerBehaviorShow(paintWorkItem);
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    /**
     * Holders are remembered when created, so setItemsAlpha can reach holders that are off screen
     * but kept for reuse; the set only grows.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private Set<ItemViewHolder> itemViewHolderSet = new HashSet<>();

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemViewHolder itemViewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_topic_item, parent, false));
            itemViewHolderSet.add(itemViewHolder);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(paintWorkItemList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return paintWorkItemList.size();
        }

        /**
         * Drives the lock icons during the unlock animation. Once alpha reaches 0 they are set
         * GONE, and rows bound later hide the lock because the topic now reads as unlocked.
         */
        private void setItemsAlpha(float alpha) {
            for (ItemViewHolder holder : itemViewHolderSet) {
                holder.lockView.setAlpha(alpha);
                holder.lockView.setVisibility(holder.lockView.getAlpha() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Row for one painting: its thumbnail, completed badge, title, lock icon and a loading spinner
     * shown until the thumbnail is ready.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView paintThumbnailView;
        private AppCompatImageView completedView;
        private AppCompatTextView titleView;
        private AppCompatImageView lockView;
        private LoadingView loadingView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            paintThumbnailView = itemView.findViewById(R.id.paint_thumbnail);
            completedView = itemView.findViewById(R.id.completed);
            titleView = itemView.findViewById(R.id.title);
            lockView = itemView.findViewById(R.id.lock);
            loadingView = itemView.findViewById(R.id.loading_view);
            loadingView.setAlwaysLoading(true);
        }

        private void setLoading(boolean isLoading) {
            if (isLoading) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.stopLoading();
            }
        }

        /**
         * An enabled row is what the scroll listener treats as ready to count, so a row is only
         * logged after its thumbnail has actually appeared.
         */
        private void onImageLoaded(int position) {
            itemView.setEnabled(true);
            setLoading(false);
            if (!isDestroyed()) {
                TopicDetailActivity.this.postBehaviorShow(position);
            }
        }

        /**
         * The row starts disabled with the spinner running. If the item has a local thumbnail
         * file, that loads first with the remote URL as the error fallback; otherwise the remote
         * URL loads directly. Whichever succeeds calls onImageLoaded. With neither a file nor a
         * URL, nothing loads, and the row stays disabled with the spinner on.
         */
        public void bind(final PaintWorkItem item, final int position) {
            itemView.setEnabled(false);
            setLoading(true);

            RequestBuilder thumbRequest = null;

            if (!TextUtils.isEmpty(item.getThumbUrl())) {
                thumbRequest = remoteRequest.load(UiUtils.appendImageWidth(item.getThumbUrl()))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                onImageLoaded(position);
                                return false;
                            }
                        });
            }

            final File file = PaintFiles.getThumbnailFile(item.getItemId());
            if (file.exists()) {
                localRequest.load(file)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A local file that fails to decode is deleted, so later binds
                                // skip straight to the remote thumbnail; returning false lets
                                // Glide continue to the error request.
                                file.delete();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                onImageLoaded(position);
                                return false;
                            }
                        })
                        .error(thumbRequest)
                        .into(paintThumbnailView);
            } else if (thumbRequest != null) {
                thumbRequest.into(paintThumbnailView);
            }

            completedView.setVisibility(item.isCompleted() ? View.VISIBLE : View.GONE);
            titleView.setText(item.getTitle());
            // The lock state is read on every bind, so rows bound after an unlock show no lock
            // icon.
            lockView.setVisibility(topicDetailViewModel.queryIsUnlocked(topicId) ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }
    }

    /**
     * Receives the color picked by getTopicImageColor. It is called only when a swatch was found.
     */
    public interface ColorCallback {
        void onColor(int color);
    }
}
