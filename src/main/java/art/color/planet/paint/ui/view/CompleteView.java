/*
 * Runs the screen shown after a painting is finished. bindData stores the item and its record,
 * parses the SVG on a worker thread and loads the saved thumbnail. startAnimation then runs a
 * fixed chain: the thumbnail scales onto the board, the entrance fades play, a flower burst runs,
 * optional reward coins follow, and the board moves up. Only after the move-up do the save, share,
 * next and feedback buttons respond, and the drawing replays once both the parse and a one-second
 * delay have finished, in either order. Save and share re-parse the SVG on worker threads and post
 * results back through mainHandler. After release(), the released flag stops the animation chain.
 */
package art.color.planet.paint.ui.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.crypto.DecryptingInputStream;
import art.color.planet.paint.crypto.StreamWrapper;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.paint.view.SVGReplayView;
import art.color.planet.paint.storage.FeedbackHelper;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.storage.VideoExporter;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.activity.RewardAdLoader;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.RatingAlertDialog;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.ViewUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;
import com.google.android.play.core.review.ReviewInfo;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class CompleteView extends BaseFrameView {
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper. Worker
     * threads post parse, save and share results through it, and it carries the one-second replay
     * delay. release() drops every message pending on it.
     */
    private final Handler mainHandler = new Handler();
    private AppCompatTextView titleView;
    private SVGReplayView svgReplayView;
    private AppCompatImageView playButton;
    private AppCompatImageView thumbnailView;
    private ConstraintLayout paintBoardLayout;
    private ConstraintLayout thumbnailViewLayout;
    private AppCompatImageView watermarkView;
    private LinearLayout buttonsLayout;
    private LinearLayout brilliantTextLayout;
    private AppCompatTextView saveButton;
    private AppCompatTextView shareButton;
    private AppCompatTextView nextButton;
    private AppCompatTextView feedbackButton;
    private MyLottieAnimationView scatterFlowers;
    private View warmBackground;
    private FrameLayout saveLoadingLayout;
    private AppCompatImageView saveLoadingView;
    private Animation loadingAnimation;
    private View flLoading;
    private MyLottieAnimationView cardLoadingView;

    //Google review
    private com.google.android.play.core.review.ReviewManager reviewManager = null;
    /**
     * Filled asynchronously by the review request made in bindData, and only when that request
     * succeeds. The next button launches the review flow only when both this and reviewManager are
     * non-null, and otherwise navigates back.
     */
    private ReviewInfo reviewInfo = null;

    private String paintId;
    private String source;
    /**
     * Read by parseSvg on worker threads for its image type, and used for logging on save and
     * share.
     */
    private PaintWorkItem paintItem;
    /**
     * Set to null by release(), so replaySvg, shouldAddWatermark, saveAndNotify and the reward
     * callback each check it or copy it before use.
     */
    private PaintDataEntity paintRecord;
    /**
     * Written by the background parse thread and read on the main thread only after onSvgParsed
     * has been posted through mainHandler.
     */
    private SvgDocument svgDocument;

    //view events
    private NavigationCallback navigationCallback;
    /**
     * Persists the record after a rewarded ad clears its watermark.
     */
    private OnSaveListener onSaveListener;
    /**
     * Lets the host handle permission requests; onRequestPermissionsResult must be forwarded back
     * here to finish a save.
     */
    private PermissionRequester permissionRequester;
    private CompleteCallback completeCallback;

    // animation flags
    private boolean hasTitle;
    /**
     * Decides whether the coin animation runs between the flower burst and the move-up.
     */
    private boolean hasReward;
    private int rewardX;
    private int rewardY;

    /**
     * Set by startAnimation so that a thumbnail load finishing later can still start the sequence
     * from onResourceReady.
     */
    private boolean startAnimationPending;

    /**
     * startAnimationInternal returns early until this is true, so the thumbnail decides when the
     * sequence may begin.
     */
    private boolean loadThumbnailComplete;
    /**
     * Replay needs both this flag and moveUpEndedForReplay. Whichever of onSvgParsed and
     * afterDelay runs second calls replaySvg.
     */
    private boolean parseSvgCompleted;
    /**
     * Gates onBackPressed: back navigates only after the move-up has finished.
     */
    private boolean moveUpAnimationEnded;
    private boolean moveUpEndedForReplay;

    /**
     * Checked by each animation end listener, so a chain still running after release() stops at
     * its next step.
     */
    private boolean released;
    /**
     * Attached to the play button in initViews, and to save, share, next and feedback only at the
     * end of a move-up animation, so those four do nothing earlier.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.save:
                    Timber.d("p_art_ source: %s", source);
                    // From Android Q on no storage permission is checked. Older versions need both
                    // read and write granted, or else they request both with
                    // WRITE_PERMISSION_REQUEST_CODE and finish in onRequestPermissionsResult.
                    if (UiUtils.isAndroidQOrLater) {
                        saveItem();
                    } else {
                        boolean hasReadPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        boolean hasWritePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (hasReadPermission && hasWritePermission) {
                            saveItem();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_REQUEST_CODE);
                        }
                    }
                    break;
                case R.id.share:
                    shareItem();
                    break;
                case R.id.play:
                    // The play button stays hidden during playback. The replay view's finish
                    // listener shows it again.
                    hidePlayButton();
                    svgReplayView.playSVG();
                    break;
                case R.id.next:
                    if (UiUtils.isLollipopOrLater) {
                        // The flag is cleared before anything else, so the review path is tried on
                        // the first tap only. Later taps go straight to navigateBack.
                        if (KeyValueStore.getInstance().getBoolean(KEY_FIRST_COMPLETE_CONTINUE, true)) {
                            KeyValueStore.getInstance().putBoolean(KEY_FIRST_COMPLETE_CONTINUE, false);
                            // for play store review
                            if (getContext() instanceof Activity && RatingAlertDialog.shouldShowRating(getContext())) {
                                if (reviewManager != null && reviewInfo != null) {
                                    // When the review flow launches, this branch does not navigate
                                    // back, so the screen stays open.
                                    reviewManager.launchReviewFlow((Activity) getContext(), reviewInfo);
                                } else {
                                    navigateBack();
                                }
                            } else {
                                navigateBack();
                            }
                        } else {
                            navigateBack();
                        }
                    } else {
                        // Below Lollipop the in-app dialog is used instead, and the screen
                        // navigates back only when showIfNeeded reports it showed nothing.
                        if (!RatingAlertDialog.showIfNeeded(getContext())) {
                            navigateBack();
                        }
                    }
                    break;
                case R.id.feedback_view:
                    // Casts the context, so it must be an Activity.
                    FeedbackHelper.showFeedback((Activity) getContext(), paintId);
                    break;
                default:
                    break;
            }
        }
    };
    // for anim
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Runnable delayedRunnable = null;

    public CompleteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates layout_paint_complete directly into this view before looking up children; the
     * two-argument constructor delegates here with defStyleAttr 0.
     */
    public CompleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_paint_complete, this, true);
        initViews();
    }

    /**
     * Only the play button, the watermark and the replay finish listener are wired here. The
     * action buttons are wired when the move-up animation ends.
     */
    private void initViews() {
        titleView = findViewById(R.id.title);
        warmBackground = findViewById(R.id.warm_background);
        brilliantTextLayout = findViewById(R.id.brilliant_text_layout);
        buttonsLayout = findViewById(R.id.buttons_layout);
        saveButton = findViewById(R.id.save);
        shareButton = findViewById(R.id.share);
        feedbackButton = findViewById(R.id.feedback_view);
        nextButton = findViewById(R.id.next);
        saveLoadingLayout = findViewById(R.id.save_loading_layout);
        saveLoadingView = findViewById(R.id.save_loading);
        thumbnailView = findViewById(R.id.thumbnail_view);
        thumbnailViewLayout = findViewById(R.id.thumbnail_view_layout);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        paintBoardLayout = findViewById(R.id.paint_board_layout);
        svgReplayView = findViewById(R.id.svg_replay_view);
        watermarkView = findViewById(R.id.watermark);
        watermarkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardWatermark();
            }
        });
        // Each finished replay brings the play button back so the user can replay again.
        svgReplayView.setOnAnimationFinishListener(new SVGReplayView.AnimationFinishListener() {
            @Override
            public void onFinish() {
                showPlayButton();
            }
        });
        scatterFlowers = findViewById(R.id.scatter_flowers);

        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.paint_loading);
        // A linear interpolator keeps the save spinner at a constant speed instead of easing at
        // each loop.
        loadingAnimation.setInterpolator(new LinearInterpolator());

        flLoading = findViewById(R.id.fl_loading);
        cardLoadingView = findViewById(R.id.card_loading_lottiev);
    }

    /**
     * Must be called before startAnimation. The sequence cannot start until loadThumbnail, called
     * from here, reports the image ready.
     */
    public void bindData(@NonNull PaintWorkItem paintItem, @NonNull PaintDataEntity paintRecord,
                   @NonNull String source, @NonNull NavigationCallback navigationCallback,
                   @NonNull OnSaveListener onSaveListener,
                   @NonNull PermissionRequester permissionRequester,
                   @NonNull CompleteCallback completeCallback) {
        this.paintItem = paintItem;
        this.paintId = paintItem.getItemId();
        this.paintRecord = paintRecord;
        this.source = source;
        this.navigationCallback = navigationCallback;
        this.onSaveListener = onSaveListener;
        this.permissionRequester = permissionRequester;
        this.completeCallback = completeCallback;

        hasTitle = !TextUtils.isEmpty(paintItem.getTitle());
        if (hasTitle) {
            titleView.setText(paintItem.getTitle());
            titleView.setVisibility(View.VISIBLE);
            // The title is made visible but transparent; moveUpBoardWithTitle later slides and
            // fades it in.
            titleView.setAlpha(0);
        }
        // The parse thread reads paintId and paintItem, which is why it starts only after the
        // assignments above.
        parseSvgInBackground();

        // If the thumbnail file is missing this navigates back at once, and the animation never
        // starts.
        loadThumbnail();

        // for play store review
        if (UiUtils.isLollipopOrLater && KeyValueStore.getInstance().getBoolean(KEY_FIRST_COMPLETE_CONTINUE, true)) {
            reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(getContext());
            com.google.android.gms.tasks.Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
            reviewInfoTask.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        reviewInfo = task.getResult();
                    }
                }
            });
        }
    }

    /**
     * Stores the reward parameters for later steps. If the thumbnail is not loaded yet, the
     * internal call returns and onResourceReady calls it again.
     */
    public void startAnimation(boolean hasReward, int rewardX, int rewardY) {
        this.hasReward = hasReward;
        this.rewardX = rewardX;
        this.rewardY = rewardY;

        startAnimationPending = true;
        startAnimationInternal();
    }

    /**
     * Notifies the host, then waits for a layout pass in which thumbnailViewLayout has a size. The
     * listener removes itself on that first pass, so the scale and the entrance are scheduled
     * once.
     */
    private void startAnimationInternal() {
        Timber.i("startAnimationInternal, loadThumbnailComplete:%s", loadThumbnailComplete);
        if (!loadThumbnailComplete) {
            return;
        }
        if (navigationCallback != null) {
            navigationCallback.onAnimationStart();
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before layout the width and height are 0, and the scale ratios in
                // scaleThumbnailToBoard would divide by zero.
                if (thumbnailViewLayout.getWidth() > 0 && thumbnailViewLayout.getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scaleThumbnailToBoard();

                    postEntranceAnimation();
                }
            }
        });
    }

    /**
     * The entrance starts 350 ms into the 800 ms thumbnail scale, so the two overlap.
     */
    private void postEntranceAnimation() {
        postDelayed(
                () -> playEntranceAnimation(),
                350
        );
    }

    /**
     * Disabled buttons are drawn at half alpha so the blocked state is visible while a save or
     * share runs.
     */
    private void setViewsEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        feedbackButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1.0f : 0.5f);
        shareButton.setAlpha(enabled ? 1.0f : 0.5f);
        nextButton.setAlpha(enabled ? 1.0f : 0.5f);
        feedbackButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void showAdLoading() {
        flLoading.setVisibility(VISIBLE);
        cardLoadingView.setVisibility(VISIBLE);
        cardLoadingView.playAnimation();
    }

    /**
     * Disables the action buttons. Its visibility also tells onBackPressed to ignore back while a
     * save or share runs.
     */
    private void showSaveLoading() {
        setViewsEnabled(false);
        saveLoadingLayout.setVisibility(View.VISIBLE);
        saveLoadingView.startAnimation(loadingAnimation);
    }

    private void hideSaveLoading() {
        setViewsEnabled(true);
        saveLoadingLayout.setVisibility(View.GONE);
        saveLoadingView.clearAnimation();
    }

    /**
     * The congratulation text drops from 21% of the screen height above its place while fading in.
     * On a 2000 px screen it starts at -420 px. The background and board fade in together, and the
     * flower burst starts at the same moment.
     */
    private void playEntranceAnimation() {
        brilliantTextLayout.setVisibility(View.VISIBLE);
        ObjectAnimator brilliantEntrance = ObjectAnimator.ofPropertyValuesHolder(
                brilliantTextLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -0.21f * UiUtils.getScreenHeight(getContext()), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        ObjectAnimator warmBackgroundEntrance = ObjectAnimator.ofPropertyValuesHolder(
                warmBackground,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        ObjectAnimator paintBoardEntrance = ObjectAnimator.ofPropertyValuesHolder(
                paintBoardLayout,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        AnimatorSet entranceAnimatorSet = new AnimatorSet();
        entranceAnimatorSet.playTogether(
                brilliantEntrance,
                warmBackgroundEntrance,
                paintBoardEntrance
        );
        entranceAnimatorSet.start();


        playScatterFlowers();
    }

    /**
     * When the burst ends the next step is chosen by priority: reward coins if hasReward,
     * otherwise the title variant if the item has a title, otherwise the plain move-up.
     */
    private void playScatterFlowers() {
        scatterFlowers.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scatterFlowers.setVisibility(GONE);
                if (released) {
                    return;
                }
                if (hasReward) {
                    playRewardCoinAnimation();
                } else if (hasTitle) {
                    moveUpBoardWithTitle();
                } else {
                    moveUpBoard();
                }
            }
        });
        scatterFlowers.setVisibility(VISIBLE);
        scatterFlowers.playAnimation();
    }

    /**
     * The finish listener clears itself, then continues to the same title-or-plain move-up choice
     * that the flower burst uses.
     */
    private void playRewardCoinAnimation() {
        PaintRewardCoinView rewardCoinView = findViewById(R.id.paint_reward_coin_view);
        rewardCoinView.setItemId(paintId);
        rewardCoinView.setOnRewardAnimationFinishListener(new PaintRewardCoinView.RewardFinishListener() {
            @Override
            public void onFinish() {
                rewardCoinView.setVisibility(GONE);
                rewardCoinView.setOnRewardAnimationFinishListener(null);
                if (released) {
                    return;
                }
                if (hasTitle) {
                    moveUpBoardWithTitle();
                } else {
                    moveUpBoard();
                }
            }
        });
        rewardCoinView.setVisibility(View.VISIBLE);
        rewardCoinView.showRewardDialog(rewardX, rewardY);
    }

    /**
     * The board moves up by 80% of its top offset and shrinks to 0.83 around its centre. The
     * replay area sits off the board centre, so scaling shifts it by (1-0.83) of that offset, and
     * the thumbnail gets the same correction to stay over it. Example: top 500 gives delta 400;
     * board centre 1000 and replay centre 900 give 17, so the thumbnail rises 383.
     */
    private void moveUpBoard() {
        float replayCenterY = ViewUtils.getLocationInWindow(svgReplayView)[1] + svgReplayView.getHeight() / 2.0f;
        float boardCenterY = ViewUtils.getLocationInWindow(paintBoardLayout)[1] + paintBoardLayout.getHeight() / 2.0f;
        float delta = 0.8f * paintBoardLayout.getTop();
        float verticalDetails = (1 - 0.83f) * (boardCenterY - replayCenterY);

        ObjectAnimator fadeOutTitle = ObjectAnimator.ofPropertyValuesHolder(
                brilliantTextLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -0.21f * UiUtils.getScreenHeight(getContext())),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
        );
        ObjectAnimator paintBoardTransition = ObjectAnimator.ofPropertyValuesHolder(
                paintBoardLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, 0 - delta),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.83f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.83f)
        );
        // Starts from the translation and scale left by scaleThumbnailToBoard, so the move builds
        // on that result rather than resetting it.
        ObjectAnimator thumbnailTransition = ObjectAnimator.ofPropertyValuesHolder(
                thumbnailViewLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, thumbnailViewLayout.getTranslationY(), thumbnailViewLayout.getTranslationY() - (delta - verticalDetails)),
                PropertyValuesHolder.ofFloat(View.SCALE_X, thumbnailViewLayout.getScaleX(), thumbnailViewLayout.getScaleX() * 0.83f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, thumbnailViewLayout.getScaleY(), thumbnailViewLayout.getScaleY() * 0.83f)
        );
        ObjectAnimator fadeInButtons = ObjectAnimator.ofPropertyValuesHolder(
                buttonsLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, buttonsLayout.getHeight(), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                fadeInButtons,
                fadeOutTitle,
                paintBoardTransition,
                thumbnailTransition
        );
        // Marks the move-up ended, shows the play button and watermark, enables the action
        // buttons, and one second later allows the replay.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Timber.i("moveUpAnimation end");
                if (released) {
                    return;
                }
                moveUpAnimationEnded = true;
                showPlayButton();
                showWatermark();
                mainHandler.postDelayed(() -> afterDelay(), 1000);

                saveButton.setOnClickListener(clickListener);
                shareButton.setOnClickListener(clickListener);
                nextButton.setOnClickListener(clickListener);
                feedbackButton.setOnClickListener(clickListener);
            }

            private void afterDelay() {
                Timber.i("moveUpAnimation end, after delay, parseSVGCompleted:%s", parseSvgCompleted);
                // If the parse is still running, onSvgParsed sees this flag and starts the replay
                // when it finishes.
                moveUpEndedForReplay = true;
                if (parseSvgCompleted) {
                    replaySvg();
                }
            }
        });
        // Set on the AnimatorSet, so all four child animations use 400 ms.
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        Timber.i("moveUpAnimation start");
    }

    /**
     * The board rises from its centre to the top of board_layout_end_helper and shrinks to 0.7, so
     * the correction is 30% of the offset between board and replay centres. The button entrance
     * takes 250 ms. The title waits 200 ms and runs 200 ms, ending with the 400 ms board move.
     */
    private void moveUpBoardWithTitle() {
        float replayCenterY = ViewUtils.getLocationInWindow(svgReplayView)[1] + svgReplayView.getHeight() / 2.0f;
        float boardCenterY = ViewUtils.getLocationInWindow(paintBoardLayout)[1] + paintBoardLayout.getHeight() / 2.0f;
        float delta = boardCenterY - ViewUtils.getLocationInWindow(findViewById(R.id.board_layout_end_helper))[1];
        float verticalDetails = 0.3f * (boardCenterY - replayCenterY);

        ObjectAnimator fadeOutTitleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                brilliantTextLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, 0 - 0.21f * UiUtils.getScreenHeight(getContext())),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
        );
        fadeOutTitleAnimator.setDuration(400);

        ObjectAnimator moveBoardAnimator = ObjectAnimator.ofPropertyValuesHolder(
                paintBoardLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, 0 - delta),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.7f)
        );
        moveBoardAnimator.setDuration(400);

        ObjectAnimator moveThumbnailAnimator = ObjectAnimator.ofPropertyValuesHolder(
                thumbnailViewLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, thumbnailViewLayout.getTranslationY(), thumbnailViewLayout.getTranslationY() - (delta - verticalDetails)),
                PropertyValuesHolder.ofFloat(View.SCALE_X, thumbnailViewLayout.getScaleX(), thumbnailViewLayout.getScaleX() * 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, thumbnailViewLayout.getScaleY(), thumbnailViewLayout.getScaleY() * 0.7f)
        );
        moveThumbnailAnimator.setDuration(400);

        ObjectAnimator buttonsEntranceAnimator = ObjectAnimator.ofPropertyValuesHolder(
                buttonsLayout,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, buttonsLayout.getHeight(), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        buttonsEntranceAnimator.setDuration(250);

        // The title starts two title heights below its place, so it rises into view as the board
        // moves up.
        ObjectAnimator titleEntranceAnimator = ObjectAnimator.ofPropertyValuesHolder(
                titleView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 2 * titleView.getHeight(), 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        titleEntranceAnimator.setStartDelay(200);
        titleEntranceAnimator.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                buttonsEntranceAnimator,
                fadeOutTitleAnimator,
                moveBoardAnimator,
                moveThumbnailAnimator,
                titleEntranceAnimator
        );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Timber.i("moveUpAnimation end");
                if (released) {
                    return;
                }
                moveUpAnimationEnded = true;
                showPlayButton();
                showWatermark();
                mainHandler.postDelayed(() -> afterDelay(), 1000);

                saveButton.setOnClickListener(clickListener);
                shareButton.setOnClickListener(clickListener);
                nextButton.setOnClickListener(clickListener);
                feedbackButton.setOnClickListener(clickListener);
            }

            private void afterDelay() {
                Timber.i("moveUpAnimation end, after delay, parseSVGCompleted:%s", parseSvgCompleted);
                moveUpEndedForReplay = true;
                if (parseSvgCompleted) {
                    replaySvg();
                }
            }
        });
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        Timber.i("moveUpAnimation start");
    }

    /**
     * Both pivots are set to the centre. Each scale passes through screen width over thumbnail
     * width at the midpoint of the 800 ms before settling at the replay view's size. A 400 px
     * thumbnail on a 1080 px screen peaks at 2.7.
     */
    private void scaleThumbnailToBoard() {
        thumbnailViewLayout.setPivotX(thumbnailViewLayout.getWidth() / 2.0f);
        thumbnailViewLayout.setPivotY(thumbnailViewLayout.getHeight() / 2.0f);

        float scaleX = svgReplayView.getWidth() / (float) thumbnailViewLayout.getWidth();
        float scaleY = svgReplayView.getHeight() / (float) thumbnailViewLayout.getHeight();
        float scaleF = UiUtils.getScreenWidth(getContext()) / (float) thumbnailViewLayout.getWidth();

        // Scaling about the centre moves the top edge by (1-scaleY)*pivotY. This translation
        // cancels that shift and lines the scaled top up with the replay view's top. Example: a
        // 400 px thumbnail at y 300 scaled 1.5 to a replay view at y 200 needs 0.
        float translateY = ViewUtils.getLocationInWindow(svgReplayView)[1] -
                (ViewUtils.getLocationInWindow(thumbnailViewLayout)[1] + (1 - scaleY) * thumbnailViewLayout.getPivotY());
        ObjectAnimator boardAndThumbnailTransition = ObjectAnimator.ofPropertyValuesHolder(
                thumbnailViewLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, scaleF, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, scaleF, scaleY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, translateY)
        );
        boardAndThumbnailTransition.setInterpolator(new LinearInterpolator());
        boardAndThumbnailTransition.setDuration(800);
        boardAndThumbnailTransition.start();
    }

    /**
     * The watermark shows only for a finished record while ads are enabled and the record has not
     * earned the reward.
     */
    private void showWatermark() {
        if (!paintRecord.isFinished() || !AdsManager.isAdsEnabled()) {
            return;
        }
        if (!paintRecord.isRewarded()) {
            watermarkView.setVisibility(VISIBLE);
            watermarkView.animate().alpha(1.0f).setDuration(500).start();
        }
    }

    /**
     * Returns quietly once release() has cleared the record. Otherwise it hides the thumbnail over
     * 800 ms to reveal the replay view and starts playback when the fade ends.
     */
    private void replaySvg() {
        Timber.i("svgReplayView.setData");
        if (paintRecord == null || svgDocument == null) {
            return;
        }
        svgReplayView.setData(svgDocument, paintRecord.getPaintData());
        //hide thumbnail
        thumbnailView.animate().alpha(0).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Timber.i("svgReplayView.playSVG");
                svgReplayView.playSVG();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The play button hides as the fade begins, so it cannot start a second playback
                // during the fade.
                hidePlayButton();
            }
        });
    }

    /**
     * Stays disabled until its 500 ms pop-in finishes, so taps during the animation are ignored.
     */
    private void showPlayButton() {
        playButton.setEnabled(false);
        playButton.setVisibility(View.VISIBLE);
        ObjectAnimator buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(
                playButton,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1.0f)
        );
        buttonAnimator.setDuration(500);
        buttonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playButton.setEnabled(true);
            }
        });
        buttonAnimator.setInterpolator(new LinearInterpolator());
        buttonAnimator.start();
    }

    private void hidePlayButton() {
        playButton.setEnabled(false);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Skips both the disk and memory caches so the thumbnail file just written is read afresh. The
     * load completion is what allows startAnimationInternal to proceed.
     */
    private void loadThumbnail() {
        File thumbnailFile = PaintFiles.getThumbnailFile(paintId);
        if (thumbnailFile.exists()) {
            GlideHelper.withView(this)
                    .load(thumbnailFile)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            Timber.i("loadThumbnail complete, startAnimation:%s", startAnimationPending);
                            thumbnailView.setImageDrawable(resource);
                            loadThumbnailComplete = true;
                            if (startAnimationPending) {
                                startAnimationInternal();
                            }
                        }
                    });
        } else {
            navigateBack();
        }
    }

    /**
     * A plain thread with no handle kept; it is not stopped by release().
     */
    private void parseSvgInBackground() {
        new Thread(() -> parseSvgAsync()).start();
    }

    private void parseSvgAsync() {
        Timber.i("parseSvg start");
        svgDocument = parseSvg();
        Timber.i("parseSvg end, moveUpAnimationEndReplaySVG:%s", moveUpEndedForReplay);
        // A failed parse returns null and posts nothing, so parseSvgCompleted stays false and the
        // drawing never replays.
        if (svgDocument != null) {
            mainHandler.post(() -> onSvgParsed());
        }
    }

    private void onSvgParsed() {
        parseSvgCompleted = true;
        if (moveUpEndedForReplay) {
            replaySvg();
        }
    }

    /**
     * Starts caching the finished artwork on a worker thread, then notifies the host at once
     * without waiting for the cache.
     */
    public void navigateBack() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheArtwork(svgDocument, paintRecord);
            }
        }).start();
        if (navigationCallback != null) {
            navigationCallback.onNavigateBack();
        }
    }

    /**
     * The loading overlay disables the buttons until shareAfterSave hides it on the main thread.
     */
    private void shareItem() {
        showSaveLoading();
        new Thread(() -> prepareShareImage()).start();
    }

    /**
     * Does nothing if the complete file already exists, so the repeated calls from navigateBack,
     * share and save render at most once. A null document or record also skips rendering.
     */
    @WorkerThread
    private void cacheArtwork(SvgDocument svgDocument, PaintDataEntity paintDataEntity) {
        File bitmapFile = PaintFiles.getCompleteFile(paintId);
        if (bitmapFile.exists()) {
            return;
        }
        if (svgDocument != null && paintDataEntity != null) {
            Bitmap bitmap = BitmapUtils.renderSquarePicture(svgDocument, paintDataEntity);
            BitmapUtils.saveBitmap(bitmap, paintId);
        }
    }

    /**
     * Always reports back as handled. While a save or share is loading it does nothing, and before
     * the move-up ends back is ignored too.
     */
    public boolean onBackPressed() {
        // block back while saving
        if (isSaveLoadingShown()) {
            return true;
        }
        if (moveUpAnimationEnded) {
            navigateBack();
        }
        return true;
    }

    public void dispatchFinish() {
        if (completeCallback != null) {
            completeCallback.onFinish();
        }
        cancelDelayedRunnable();
    }

    /**
     * Copies the field to a local before the null check, then removes it from mainThreadHandler,
     * clears it and hides the ad loading overlay.
     */
    private void cancelDelayedRunnable() {
        Runnable runnable = delayedRunnable;
        if (runnable != null) {
            mainThreadHandler.removeCallbacks(runnable);
            delayedRunnable = null;
            hideLoading();
        }
    }

    public void setThumbnailViewLayoutMarginTop(int marginTop) {
        ConstraintLayout.LayoutParams paramsThumbnail = (ConstraintLayout.LayoutParams) thumbnailViewLayout.getLayoutParams();
        paramsThumbnail.topMargin = marginTop;
        // Writing the params back after editing them in place makes the layout apply the new
        // margin.
        thumbnailViewLayout.setLayoutParams(thumbnailViewLayout.getLayoutParams());
    }

    /**
     * Drops the messages pending on both handlers at this moment, including the delayed replay. It
     * sets released for the animation listeners and clears the record and callbacks, so later
     * calls find null.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        mainThreadHandler.removeCallbacksAndMessages(null);
        released = true;

        paintId = null;
        paintRecord = null;
        source = null;
        navigationCallback = null;
        onSaveListener = null;
        permissionRequester = null;
        completeCallback = null;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, which is the read permission in the requested
            // order.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveItem();
            }
        }
    }

    public void dispatchHidden() {
        if (completeCallback != null) {
            completeCallback.onHidden();
        }
    }

    public void requestPermissions(@NonNull String[] permissions, int requestCode) {
        // Does nothing once release() has cleared the requester.
        if (permissionRequester != null) {
            permissionRequester.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Logs the save, then shows the loading overlay before handing the slow rendering and export
     * to a worker thread.
     */
    public void saveItem() {
        PaintActivity.logEventToFlurry(source, paintItem, "pic_save");
        ServerBehaviorLogger.logSave(paintItem);
        showSaveLoading();
        new Thread(() -> saveAndNotify()).start();
    }

    private void shareAfterSave() {
        hideSaveLoading();
        launchShareChooser();
    }

    /**
     * A watermark is added unless remove-ads was purchased or the record earned the reward.
     * Example: not purchased and rewarded gives false; not purchased with a null record gives
     * true.
     */
    private boolean shouldAddWatermark() {
        return !RemoveAdsPurchase.isRemoveAdsPurchased()
                && (paintRecord == null || !paintRecord.isRewarded());
    }

    private boolean isSaveLoadingShown() {
        return saveLoadingLayout.getVisibility() == VISIBLE;
    }

    /**
     * The loader is created on first use and kept. Every failure path hides the loading overlay
     * and shows a toast.
     */
    private void showRewardWatermark() {
        if (!AdsManager.isAdsEnabled()) {
            return;
        }
        if (rewardAdHelper == null) {
            rewardAdHelper = new RewardAdLoader();
        }
        rewardAdHelper.request(AdTracker.AdPosition.REWARD_WATERMARK, new RewardAdLoader.RewardAdCallback() {
            @Override
            public void onAdLoading() {
                showAdLoading();
            }

            @Override
            public void onAdLoadFailed() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onAdShown() {
                hideLoading();
            }

            @Override
            public void onAdClosed(boolean rewarded) {
                // Nothing happens for an ad closed without a reward.
                if (!rewarded) {
                    return;
                }
                watermarkView.setVisibility(INVISIBLE);
                // The record is marked rewarded only if a listener exists to persist it, and only
                // once, since an already rewarded record is skipped.
                if (paintRecord != null && !paintRecord.isRewarded()) {
                    if (onSaveListener != null) {
                        paintRecord.setRewarded(true);
                        onSaveListener.onSave(paintRecord);
                    }
                }
            }

            @Override
            public void onAdDisplayFailed() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onAdDisabled() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_rv_load_fail);
            }

            @Override
            public void onNetworkUnavailable() {
                hideLoading();
                ToastHelper.showResId(R.string.gvessel_common_toast_download_fail);
            }
        });
    }

    /**
     * Checks the overlay's visibility first, so the Lottie animation is paused only when the
     * overlay is shown.
     */
    private void hideLoading() {
        if (flLoading.getVisibility() == VISIBLE) {
            flLoading.setVisibility(GONE);
            cardLoadingView.setVisibility(GONE);
            cardLoadingView.pauseAnimation();
        }
    }

    /**
     * Parses into a local document, not the shared field. It makes sure the complete file exists,
     * writes the watermarked share image to the cache, recycles the bitmap and always posts
     * shareAfterSave back to the main thread.
     */
    @WorkerThread
    private void prepareShareImage() {
        SvgDocument svgDocument = parseSvg();
        if (svgDocument != null) {
            cacheArtwork(svgDocument, paintRecord);
            Bitmap bitmap = BitmapUtils.loadBitmapWithWatermark(paintId, shouldAddWatermark());
            BitmapUtils.saveBitmapToCache(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mainHandler.post(() -> shareAfterSave());
    }

    /**
     * The video is exported only after the image is saved, and export parses the SVG once more.
     */
    @WorkerThread
    private void saveAndNotify() {
        SvgDocument svgDocument = parseSvg();
        boolean success = false;
        boolean videoSuccess = false;
        if (svgDocument != null) {
            cacheArtwork(svgDocument, paintRecord);
            Bitmap bitmap = BitmapUtils.loadBitmapWithWatermark(paintId, shouldAddWatermark());
            success = BitmapUtils.saveToGallery(paintId, bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // A local copy, so a release() on the main thread cannot null the record between the check
        // and getPaintData.
        PaintDataEntity record = paintRecord;
        if (success && record != null) {
            videoSuccess = VideoExporter.exportVideo(paintId, parseSvg(), record.getPaintData(), shouldAddWatermark());
        }
        // Copied into final locals because the lambda below needs effectively final values and the
        // originals are reassigned.
        boolean finalSuccess = success;
        boolean finalVideoSuccess = videoSuccess;
        mainHandler.post(() -> onSaveFinished(finalSuccess, finalVideoSuccess));
    }

    /**
     * The success toast needs both the image and the video. An image saved without its video still
     * shows the failure toast.
     */
    private void onSaveFinished(boolean success, boolean videoSuccess) {
        hideSaveLoading();
        if (success) {
            if (videoSuccess) {
                showToast(R.string.gvessel_wanchengye_toast_save_success);
            } else {
                showToast(R.string.gvessel_wanchengye_toast_save_fail);
            }
        } else {
            showToast(R.string.gvessel_wanchengye_toast_save_fail);
        }
    }

    private void launchShareChooser() {
        ServerBehaviorLogger.logShare(paintItem);
        File imageFile = PaintFiles.getShareImageFile();
        // The content URI's authority is the package name plus ".fileProvider", which has to match
        // the provider declared for the app.
        Uri uri = FileProvider.getUriForFile(
                getContext(),
                AppContext.getContext().getPackageName() + ".fileProvider",
                imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Each app that can take the share intent is granted read access to the URI before the
        // chooser opens.
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        safeStartActivity(getContext(), Intent.createChooser(
                shareIntent, getResources().getString(R.string.gvessel_wanchengye_share_title)));
    }

    @WorkerThread
    private SvgDocument parseSvg() {
        SvgDocument svgDocument = null;
        InputStream dataInputStream = null;
        try {
            dataInputStream = new FileInputStream(PaintFiles.getData1File(paintId));
            if (paintItem.getImageType() == 1) {
                dataInputStream = new DecryptingInputStream(dataInputStream, 4);
            } else {
                dataInputStream = new StreamWrapper(dataInputStream);
            }

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            // Copies in 1024-byte chunks until read returns -1; SvgDocument.parse then reads from
            // the byte array.
            while ((len = dataInputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            svgDocument = SvgDocument.parse(new ByteArrayInputStream(byteBuffer.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return svgDocument;
    }

    /**
     * onAnimationStart fires when the sequence begins after the thumbnail is ready, and
     * onNavigateBack fires on next, back or a missing thumbnail.
     */
    public interface NavigationCallback {
        // navigation
        void onNavigateBack();

        void onAnimationStart();
    }

    public interface OnSaveListener {
        void onSave(PaintDataEntity paintDataEntity);
    }

    public interface PermissionRequester {
        void requestPermissions(@NonNull String[] permissions, int requestCode);
    }

    public interface CompleteCallback {
        void onFinish();

        void onHidden();
    }

    /**
     * The default true means the user has not yet tapped next; the first tap stores false.
     */
    private static final String KEY_FIRST_COMPLETE_CONTINUE = "PREF_KEY_FIRST_COMPLETE_CONTINUE";
    /**
     * Passed with the storage permission request and matched in onRequestPermissionsResult to
     * resume saving.
     */
    private static final int WRITE_PERMISSION_REQUEST_CODE = 666;
    private RewardAdLoader rewardAdHelper;

    /**
     * Shows the toast near the top, 80 dp down from the edge, rather than at the default position.
     */
    public static void showToast(int strId) {
        ToastHelper.showResIdWithPosition(strId, new ToastHelper.ToastPosition(Gravity.TOP, 0, UiUtils.dpToPx(80.0F)));
    }


    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything.
        if (intent == null) return;
        context.startActivity(intent);
    }
}
