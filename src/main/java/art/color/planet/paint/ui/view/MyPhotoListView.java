/*
 * Shows the user's photos as a grid whose first cell is an add button, and moves each photo
 * through numeric entity states: an upload (states 0 to 2), polling of a remote conversion (3 to
 * 6), and a paired paint download plus thumbnail fetch (5 and 7 to 9). PhotoItemManager owns the
 * item list that PhotoAdapter displays, saves every state change through the view model and
 * rebinds the changed cell. RefreshTicker fires every 500 ms to redraw processing cells, and on
 * every second run it asks the manager to restart whichever step each item's state calls for.
 * bindViewModel must run before any data arrives, because the manager reads paint records from the
 * view model; only the first photo list it delivers is used. Long-pressing a photo opens a delete
 * overlay, and at most one overlay is open at a time.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.app.AppRequestManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.coin.PicDownloader;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.bitmap.BitmapUtils;
import art.color.planet.paint.network.UploadPaintingTask;
import art.color.planet.paint.network.UserInfoRequest;
import art.color.planet.paint.remote.model.PhotoData;
import art.color.planet.paint.remote.model.UploadPhotoData;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.dialog.DeletePhotoDialog;
import art.color.planet.paint.ui.viewmodel.MyPhotoViewModel;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.VibrationHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvara.app.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyPhotoListView extends FrameLayout {

    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    /**
     * Filled by loadResources, which the constructor calls before initRecyclerView so that the
     * grid's column count and item spacing are known when the layout manager and decoration are
     * built.
     */
    private int spanCount;
    private int itemInterval;
    /**
     * Set by bindViewModel. PhotoItemManager's constructor calls it without a null check, so a
     * manager can only be built after binding.
     */
    private MyPhotoViewModel viewModel;
    /**
     * Null until the first photo list arrives from the view model; setPhotoPath, the add cell, the
     * delete dialog and the paint-record observer all check for null before using it.
     */
    private PhotoItemManager itemManager;
    /**
     * Last new-photo path received. It is kept so that a path delivered before the photo list
     * still gets added when setPhotoItems builds the manager.
     */
    private String photoPath;
    private OnItemClickListener itemClickListener;
    /**
     * sourceRequests loads local photo files with no disk cache. cacheRequests also skips the
     * memory cache, so every bind reads the saved thumbnail file again. bitmapRequests fetches
     * remote thumbnails as bitmaps so they can be saved.
     */
    private AppRequestBuilder<Drawable> sourceRequests;
    private AppRequestBuilder<Drawable> cacheRequests;
    private AppRequestBuilder<Bitmap> bitmapRequests;
    private RefreshTicker refreshTicker;
    /**
     * Photo paths with an upload in flight. The ticker calls startPhotoProcess every second for
     * states 0 and 1, and this set keeps those calls from starting a second upload for the same
     * path.
     */
    private Set<String> enhancingPaths;
    /**
     * Despite its name, this set holds item ids, not file paths: one entry for each status request
     * currently in flight.
     */
    private Set<String> transformingPaths;
    /**
     * At most one ProcessingTask runs at a time. startTask only creates one while this is null,
     * and checkFinished clears it once both halves of the task have reported.
     */
    private ProcessingTask activeTask;
    private OnClickSelectListener clickSelectListener;
    @Nullable
    private PhotoViewHolder openDeleteHolder;

    /**
     * Index into LOADING_DOTS, shared by every processing cell so they all show the same number of
     * dots. It cycles 0, 1, 2, 0.
     */
    private int dotsIndex = 0;
    private static final String[] LOADING_DOTS = {".", "..", "..."};

    /**
     * Registered by the PhotoAdapter constructor and called on every ticker run. It only advances
     * the index; processing holders read the index when their own tick redraws them.
     */
    private RefreshTicker.TickListener dotsTickListener = new RefreshTicker.TickListener() {
        @Override
        public void refresh() {
            dotsIndex++;
            dotsIndex = dotsIndex % LOADING_DOTS.length;
        }
    };

    /**
     * Joins two asynchronous jobs for one item: the PicDownloader download of the paint and the
     * fetch of its remote thumbnail. Each job sets its own done/success pair, and checkFinished
     * settles the entity state only when both pairs are done.
     */
    private class ProcessingTask {
        private PhotoDataEntity entity;
        private PaintDataEntity paintEntity;
        private PhotoItem item;
        private boolean processDone = false;
        private boolean processSuccess = false;
        private boolean bitmapDone = false;
        private boolean bitmapSuccess = false;

        public ProcessingTask(PhotoDataEntity entity, PaintDataEntity paintEntity, PhotoItem item) {
            this.entity = entity;
            this.paintEntity = paintEntity;
            this.item = item;
        }

        /**
         * Progress and status callbacks are ignored. An error and a finished result both mark this
         * half as done, and only a finished result with done set to true counts as success.
         */
        private void runProcess() {
            PaintWorkItem workItem = new PaintWorkItem(paintEntity);
            PicDownloader downloader = PicDownloader.getInstance();
            downloader.enqueueTask(workItem, new PicDownloader.DownloadCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onStatus(int percent) {

                }

                @Override
                public void onError() {
                    processDone = true;
                    processSuccess = false;
                    checkFinished();
                }

                @Override
                public void onFinished(boolean done) {
                    processDone = true;
                    processSuccess = done;
                    checkFinished();
                }
            });
        }

        /**
         * Returns until both halves have reported, so the callback that arrives last decides the
         * outcome. Example: the download finishes true but the thumbnail fails, so the state
         * becomes 8; getState maps 8 to ERROR, and a tap retries through startTask.
         */
        private void checkFinished() {
            if (!processDone || !bitmapDone) {
                return;
            }

            if (processSuccess && bitmapSuccess) {
                entity.setState(9);
                // Asks the holder to play the lock reveal animation the next time it draws this
                // item in the LOCK state.
                item.shouldAnimate = true;
            } else {
                entity.setState(8);
            }
            // Saves the new state and rebinds the cell before activeTask is released.
            itemManager.updateItem(item);
            //End Task
            activeTask = null;
        }

        /**
         * Fetches the paint's thumbnail URL, with the image width appended, as a bitmap and saves
         * it under the item's paint key before reporting success. A cleared load reports nothing.
         */
        private void loadThumbnail() {
            String url = item.paintItem.getThumbUrl();
            url = UiUtils.appendImageWidth(url);
            bitmapRequests.load(url).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    BitmapUtils.saveBitmapAndRegister(bitmap, item.getPaintKey());
                    bitmapDone = true;
                    bitmapSuccess = true;
                    checkFinished();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    bitmapDone = true;
                    bitmapSuccess = false;
                    checkFinished();
                }
            });
        }

        /**
         * Both jobs start at once, and their callbacks may arrive in either order.
         */
        private void execute() {
            runProcess();
            loadThumbnail();
        }
    }

    public MyPhotoListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The ticker must exist before initRecyclerView runs, because the PhotoAdapter constructor
     * registers the dots listener on it.
     */
    public MyPhotoListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enhancingPaths = new HashSet<>();
        transformingPaths = new HashSet<>();
        activeTask = null;
        refreshTicker = new RefreshTicker();

        loadResources();
        initRecyclerView();
    }

    /**
     * Inflates the layout into this view and builds an evenly spaced grid. Any scroll closes an
     * open delete overlay, because the overlay belongs to a cell that may move or be recycled.
     */
    private void initRecyclerView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_my_photo_list, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With no item animator, notifyItemChanged redraws a cell in place, without the default
        // change animation, on each state update.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.addItemDecoration(new PaintCategoryListAdapter.CategoryItemDecoration(itemInterval, itemInterval, itemInterval, itemInterval));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                setDeleteLayoutHolder(null);
            }
        });
    }

    /**
     * Handles its own press and release and consumes every touch event. A photo can only be added
     * when allFinished reports that no item is processing or in error; otherwise releasing the
     * button shows a toast. The button dims to 0.6 alpha on press only when adding is allowed.
     */
    private class AddViewHolder extends BaseViewHolder {

        private AddViewHolder(View root) {
            super(root);
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setDeleteLayoutHolder(null);
                        if (null != itemManager && itemManager.allFinished()) {
                            root.setAlpha(0.6f);
                        } else {
                            root.setAlpha(1.0f);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        root.setAlpha(1.0f);

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (null != itemManager && itemManager.allFinished()) {
                                if (null != clickSelectListener) {
                                    clickSelectListener.onClickSelectImage();
                                }
                            } else {
                                ToastHelper.showMessage(getContext().getString(R.string.gvessel_myphoto_toast_can_not_add));
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Binds one PhotoItem. updateUI hides every overlay and then shows the ones for the item's
     * current state. While the item is PROCESSING, the holder stays registered as a tick listener
     * so that its countdown and dots redraw every 500 ms.
     */
    public class PhotoViewHolder extends BaseViewHolder implements RefreshTicker.TickListener {
        /**
         * The delete overlay hides itself 15 seconds after a long press unless it has already been
         * closed.
         */
        private static final long HIDE_DELETE_DELAY = 15000L;
        private GestureHandler gesture;
        private ImageView ivThumbnail;
        private View clickEffectView;
        /**
         * Used only for the overlay's auto-hide runnable. hideDeleteLayout clears it.
         */
        private Handler handler = new Handler();
        private ConstraintLayout deleteLayout;
        private LinearLayout deleteAction;
        private ImageView ivCompleted;
        private FrameLayout progressLayout;
        private AppCompatTextView progressTextView;
        private AppCompatImageView maskView;
        private AppCompatTextView processingView;
        private AppCompatTextView processingProgressView;
        private AppCompatTextView countdownView;
        private AppCompatTextView networkErrorView;
        private LinearLayout tryAgainView;
        private AppCompatTextView processFailedView;
        private LinearLayout deleteView;
        private final ViewGroup spendCoinsViewGroup;
        private final AppCompatTextView spendCoinsTxv;

        /**
         * State drawn by the last updateUI call. It lets LOCK detect a direct change from
         * PROCESSING. bindData clears it so a recycled holder does not carry it over from another
         * item.
         */
        private PhotoItem.ItemState oldPhotoItemViewState = null;

        public PhotoViewHolder(View root) {
            super(root);
            gesture = new GestureHandler(root.getContext());
            ivThumbnail = (ImageView) root.findViewById(R.id.iv_paint_thumbnail);
            clickEffectView = root.findViewById(R.id.item_click_effect);
            deleteLayout = (ConstraintLayout) root.findViewById(R.id.delete_layout);
            deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDeleteLayout();
                }
            });
            deleteAction = (LinearLayout) root.findViewById(R.id.delete_action);
            ivCompleted = (ImageView) root.findViewById(R.id.iv_completed);
            progressLayout = (FrameLayout) root.findViewById(R.id.progress_layout);
            progressTextView = (AppCompatTextView) root.findViewById(R.id.progress_text_view);
            maskView = (AppCompatImageView) root.findViewById(R.id.mask_view);
            processingView = (AppCompatTextView) root.findViewById(R.id.processing);
            processingProgressView = (AppCompatTextView) root.findViewById(R.id.processing_progress);
            countdownView = (AppCompatTextView) root.findViewById(R.id.countdown_view);
            networkErrorView = (AppCompatTextView) root.findViewById(R.id.network_error);
            tryAgainView = (LinearLayout) root.findViewById(R.id.try_again_view);
            processFailedView = (AppCompatTextView) root.findViewById(R.id.process_failed);
            deleteView = (LinearLayout) root.findViewById(R.id.delete_view);

            spendCoinsViewGroup = root.findViewById(R.id.myphoto_listitem_spendcoins_layout);
            // Scale animations on the coins group pivot around a point 40 dp right and 26 dp down
            // from its top-left corner.
            spendCoinsViewGroup.setPivotX(UiUtils.dpToPx(40.0f));
            spendCoinsViewGroup.setPivotY(UiUtils.dpToPx(26.0f));
            spendCoinsTxv = root.findViewById(R.id.myphoto_listitem_spendcoins_txv);
            spendCoinsTxv.setText(String.valueOf(500));

            // Every touch on the cell goes through GestureHandler, which both detects taps and
            // long presses and drives the press highlight.
            root.setOnTouchListener(gesture);
        }

        private PhotoItem itemData;

        /**
         * Passes every event to a GestureDetector for tap and long-press detection. It also
         * handles press and release itself to fade the highlight view.
         */
        class GestureHandler implements View.OnTouchListener, GestureDetector.OnGestureListener {
            private GestureDetector gestureDetector;

            public GestureHandler(Context context) {
                gestureDetector = new GestureDetector(context, this);
            }

            /**
             * Vibrates, cancels the highlight and shows the delete overlay. For ERROR and FAILED
             * items it hides the texts and buttons that would show through the overlay;
             * hideDeleteLayout restores them. It then schedules the auto-hide and registers this
             * holder as the open one.
             */
            @Override
            public void onLongPress(MotionEvent event) {
                VibrationHelper.vibrate(50L);
                clickEffectView.animate().cancel();
                clickEffectView.setAlpha(0f);

                deleteLayout.setVisibility(View.VISIBLE);

                switch (itemData.getState()) {
                    case ERROR:
                        networkErrorView.setVisibility(View.GONE);
                        tryAgainView.setVisibility(View.GONE);
                        break;
                    case FAILED:
                        processFailedView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.GONE);
                        break;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDeleteLayout();
                    }
                }, HIDE_DELETE_DELAY);

                getOuter().setDeleteLayoutHolder(PhotoViewHolder.this);
            }

            /**
             * A tap is handled according to the item's state in onClick.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                onClick(PhotoViewHolder.this);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            /**
             * The detector sees each event before the highlight logic. On press, any other open
             * overlay is closed, and the highlight fades in over the long-press timeout, so it
             * reaches full alpha when a long press fires. Returning true keeps the rest of the
             * gesture coming here.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setDeleteLayoutHolder(null);
                    clickEffectView.animate().alpha(1f).setDuration(ViewConfiguration.getLongPressTimeout()).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    clickEffectView.animate().alpha(0f).setDuration(200).start();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        }


        /**
         * Only reached for LOCK and UNLOCK items. It passes the item's PaintWorkItem to the
         * listener.
         */
        private void clickItem(PhotoViewHolder holder) {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(holder, itemData.paintItem);
            }
        }

        /**
         * Remembers the URL it requested. On success it saves and shows the bitmap only if the
         * bound item's paint thumbnail URL still matches, so a late result for an item this holder
         * no longer shows is dropped.
         */
        private class ThumbnailTarget extends com.bumptech.glide.request.target.CustomTarget<Bitmap> {

            private String path;

            public ThumbnailTarget(String path) {
                this.path = path;
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                if (null != itemData.paintEntity) {
                    String thumbnailPath = UiUtils.appendImageWidth(itemData.paintEntity.getThumbUrl());
                    if (TextUtils.equals(thumbnailPath, path)) {
                        BitmapUtils.saveBitmapAndRegister(resource, itemData.getPaintKey());
                        ivThumbnail.setImageBitmap(resource);
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        }

        /**
         * Restores the ERROR or FAILED overlays that onLongPress hid, hides the delete overlay,
         * and removes any pending auto-hide. bindData calls it so a recycled holder starts with
         * the overlay closed.
         */
        private void hideDeleteLayout() {
            switch (itemData.getState()) {
                case ERROR:
                    showErrorState();
                    break;
                case FAILED:
                    showFailedState();
                    break;
                default:
                    break;
            }
            deleteLayout.setVisibility(GONE);
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * ERROR items retry the step that failed. LOCK and UNLOCK items open through the click
         * listener. Taps on PROCESSING and FAILED items do nothing.
         */
        private void onClick(PhotoViewHolder holder) {
            switch (itemData.getState()) {
                case ERROR:
                    retryItem();
                    break;
                case UNLOCK:
                case LOCK:
                    clickItem(holder);
                    break;
            }
        }

        /**
         * Gives the gesture handler access to the enclosing list view, for registering the open
         * delete holder.
         */
        private MyPhotoListView getOuter() {
            return MyPhotoListView.this;
        }

        /**
         * Hides every overlay so that updateUI only has to switch on the ones for the current
         * state.
         */
        private void resetUI() {
            clickEffectView.setAlpha(0.0f);
            ivCompleted.setVisibility(GONE);
            progressLayout.setVisibility(GONE);
            progressTextView.setVisibility(GONE);
            maskView.setVisibility(GONE);
            processingView.setVisibility(GONE);
            processingProgressView.setVisibility(GONE);
            countdownView.setVisibility(GONE);
            networkErrorView.setVisibility(GONE);
            tryAgainView.setVisibility(GONE);
            processFailedView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            spendCoinsViewGroup.setVisibility(View.GONE);
        }

        /**
         * The raw entity state tells which step failed: 2 comes from a failed upload, 4 from a
         * failed status request, and 8 from a failed download task. These are exactly the states
         * that getState maps to ERROR.
         */
        private void retryItem() {
            switch (itemData.entity.getState()) {
                case 2:
                    startPhotoProcess(itemData);
                    break;
                case 4:
                    startColorProcess(itemData);
                    break;
                case 8:
                    startTask(itemData);
                    break;
            }
        }

        private void showErrorState() {
            maskView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.VISIBLE);
            tryAgainView.setVisibility(View.VISIBLE);
        }

        private void showFailedState() {
            maskView.setVisibility(View.VISIBLE);
            processFailedView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }

        /**
         * Disables the cell, clears the flag so the animation plays once, and scales the coins
         * group up to full size over 300 ms while fading out the mask. The mask alpha is 1 minus
         * min(fraction times 1.5, 1). At fraction 0.4 the alpha is 0.4, and from about 0.67 onward
         * it is 0. At the end the mask alpha is set back to 1 so later states can show the mask
         * again.
         */
        private void showLockAnimation() {
            itemView.setEnabled(false);
            this.itemData.shouldAnimate = false;
            spendCoinsViewGroup.setVisibility(View.VISIBLE);

            spendCoinsViewGroup.animate().cancel();
            spendCoinsViewGroup.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            itemView.setEnabled(true);
                            maskView.setVisibility(View.GONE);
                            maskView.setAlpha(1f);
                        }
                    })
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (null != animation.getAnimatedValue()) {
                                float animatedValue = (float) animation.getAnimatedValue();
                                maskView.setVisibility(View.VISIBLE);
                                maskView.setAlpha(1 - Math.min(animatedValue * 1.5f, 1));
                            }
                        }
                    })
                    .start();
        }

        /**
         * Sets the scale directly, because an unlock animation may have left the group at scale 0.
         */
        private void showLockState() {
            spendCoinsViewGroup.setScaleX(1.0f);
            spendCoinsViewGroup.setScaleY(1.0f);
            spendCoinsViewGroup.setVisibility(View.VISIBLE);
        }

        /**
         * Draws the shared dots and a countdown built from the truncated remaining seconds. At 150
         * seconds the minutes template gets 2. From 1 to 59 seconds the seconds template is used.
         * At 0 or below the countdown is hidden.
         */
        private void showProcessingState() {
            maskView.setVisibility(View.VISIBLE);
            processingView.setVisibility(View.VISIBLE);
            processingProgressView.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.VISIBLE);
            processingProgressView.setText(LOADING_DOTS[dotsIndex]);
            long remain = itemData.remainingSeconds();
            if (remain >= 60) {
                String afterMinText = itemView.getContext().getString(R.string.gvessel_myphoto_list_after_min);
                afterMinText = UiUtils.formatTemplate(afterMinText, remain / 60L);
                countdownView.setText(afterMinText);
            } else if (remain > 0) {
                String afterSecondText = itemView.getContext().getString(R.string.gvessel_myphoto_list_after_second);
                afterSecondText = UiUtils.formatTemplate(afterSecondText, remain);
                countdownView.setText(afterSecondText);
            } else {
                countdownView.setVisibility(GONE);
            }
        }

        /**
         * Shows the completed badge, or the progress text when it is not empty. With no paint work
         * item, nothing is shown beyond removing the mask.
         */
        private void showUnlockState() {
            maskView.setVisibility(GONE);
            PaintWorkItem item = itemData.paintItem;

            if (null != item) {
                if (item.isCompleted()) {
                    ivCompleted.setVisibility(View.VISIBLE);
                } else {
                    String progressText = item.getProgressText();
                    if (!TextUtils.isEmpty(progressText)) {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressTextView.setVisibility(View.VISIBLE);
                        progressTextView.setText(progressText);
                    }
                }
            }
        }

        /**
         * For LOCK and UNLOCK items it prefers the saved thumbnail file. If that file is missing,
         * it shows the original photo when it still exists and also requests the remote thumbnail,
         * whose target replaces the image and saves it. Every other state shows the original
         * photo.
         */
        private void updateImage() {
            if (itemData.getState() == PhotoItem.ItemState.LOCK
                    || itemData.getState() == PhotoItem.ItemState.UNLOCK) {
                File file = PaintFiles.getThumbnailFile(itemData.getPaintKey());
                if (file.exists()) {
                    cacheRequests.load(file).into(ivThumbnail);
                } else {
                    File oldFile = new File(itemData.entity.getPhotoPath());
                    if (oldFile.exists()) {
                        sourceRequests.load(oldFile).into(ivThumbnail);
                    }
                    String url = itemData.paintItem.getThumbUrl();
                    url = UiUtils.appendImageWidth(url);
                    bitmapRequests.load(url).into(new ThumbnailTarget(url));
                }
            } else {
                File file = new File(itemData.entity.getPhotoPath());
                sourceRequests.load(file).into(ivThumbnail);
            }
        }

        /**
         * Besides drawing the state, it keeps tick registration in step with PROCESSING. Example:
         * a state 9 item with 30 seconds left redraws every tick; on the first tick after the
         * deadline it draws LOCK with the previous state PROCESSING, plays the reveal animation
         * and unregisters itself.
         */
        private void updateUI() {
            resetUI();

            if (itemData.getState() == PhotoItem.ItemState.PROCESSING) {
                refreshTicker.addTickListener(this);
            } else {
                refreshTicker.removeTickListener(this);
            }

            switch (itemData.getState()) {
                case ERROR:
                    itemView.setEnabled(true);
                    showErrorState();
                    break;
                case LOCK:
                    itemView.setEnabled(true);

                    if (this.oldPhotoItemViewState == PhotoItem.ItemState.PROCESSING
                            || this.itemData.shouldAnimate) {
                        updateImage();
                        showLockAnimation();
                    } else {
                        showLockState();
                    }
                break;

                case UNLOCK:
                    itemView.setEnabled(true);
                    showUnlockState();
                    break;
                case PROCESSING:
                    itemView.setEnabled(false);
                    showProcessingState();
                    break;
                case FAILED:
                    itemView.setEnabled(true);
                    showFailedState();
                    break;
            }

            this.oldPhotoItemViewState = itemData.getState();
        }

        @Override
        public void bindData(PhotoItem item) {
            this.oldPhotoItemViewState = null;
            if (item != this.itemData) {
                item.shouldAnimate = false;
            }

            this.itemData = item;
            updateUI();
            updateImage();

            hideDeleteLayout();
            deleteAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDeleteLayout();
                    DeletePhotoDialog.showDeletePhotoDialog(v.getContext(), itemData, new DeletePhotoDialog.OnDeletePhotoListener() {
                        @Override
                        public void onPhotoDelete(PhotoItem item) {
                            if (null != itemManager) {
                                itemManager.removeItem(item);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void refresh() {
            updateUI();
        }

        /**
         * The reverse of the lock reveal: it shrinks the coins group to zero over 300 ms with the
         * cell disabled, then hides the group and enables the cell again.
         */
        public void showUnlockAnimation() {
            itemView.setEnabled(false);

            spendCoinsViewGroup.setVisibility(View.VISIBLE);
            spendCoinsViewGroup.animate().cancel();
            spendCoinsViewGroup.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            itemView.setEnabled(true);
                            spendCoinsViewGroup.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Common holder type for both cell kinds. The add cell keeps the empty bindData because it
     * shows no item data.
     */
    private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        private BaseViewHolder(@NonNull View root) {
            super(root);
        }

        public void bindData(PhotoItem item) {

        }
    }

    /**
     * Displays whatever list setItems gave it. That list is the manager's own list, so the
     * manager's inserts and removals change the adapter's data directly, and each one must be
     * followed by the matching notify call.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private List<PhotoItem> photoItems;
        private LayoutInflater inflater;

        public PhotoAdapter() {
            photoItems = new ArrayList<>();
            inflater = LayoutInflater.from(getContext());
            refreshTicker.addTickListener(dotsTickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            holder.bindData(photoItems.get(position));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is the ordinal of ItemType. PHOTO gets the photo layout; ADD, the only
            // other value, falls to the add layout.
            switch (PhotoItem.ItemType.values()[viewType]) {
                case PHOTO:
                    return new PhotoViewHolder(inflater.inflate(R.layout.layout_item_photo, parent, false));
                default:
                    return new AddViewHolder(inflater.inflate(R.layout.layout_item_add, parent, false));
            }
        }

        public void setItems(List<PhotoItem> items) {
            // Stores the reference without copying it, and does not notify; the caller must call a
            // notify method afterwards.
            photoItems = items;
        }

        @Override
        public int getItemCount() {
            return photoItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return photoItems.get(position).type.ordinal();
        }
    }

    /**
     * Ignores a repeat of the last path, so a second delivery of the same value does not add the
     * photo twice. When no manager exists yet, the path is only stored, and setPhotoItems adds it
     * later.
     */
    private void setPhotoPath(String path) {
        if (TextUtils.equals(photoPath, path)) {
            return;
        }
        photoPath = path;
        if (null != itemManager) {
            itemManager.addNewPhoto(photoPath);
        }
    }

    /**
     * Builds the manager from the stored entities and then adds any pending new path. addNewPhoto
     * ignores an empty path or one that is already listed.
     */
    private void setPhotoItems(List<PhotoDataEntity> items) {
        itemManager = new PhotoItemManager(items);
        itemManager.addNewPhoto(photoPath);
    }

    /**
     * Runs only for states 0, 1 and 2. If an upload for this path is already in flight, it only
     * makes sure the state shows 1. Otherwise it starts an upload: success stores the item id and
     * the normalized deadline and moves to state 3, and failure moves to state 2, which displays
     * as ERROR until a tap retries.
     */
    private void startPhotoProcess(PhotoItem photoItem) {
        PhotoDataEntity entity = photoItem.entity;
        if (entity.getState() != 0
                && entity.getState() != 1
                && entity.getState() != 2) {
            return;
        }

        final String path = entity.getPhotoPath();
        if (enhancingPaths.contains(path)) {
            if (entity.getState() != 1) {
                entity.setState(1);
                itemManager.updateItem(photoItem);
            }
            return;
        }

        enhancingPaths.add(path);
        new UploadPaintingTask(path, new ResultCallback<UploadPhotoData>() {
            @Override
            public void onResult(boolean isSuccess, boolean reachMaxRetryCount, UploadPhotoData photoData) {
                enhancingPaths.remove(path);
                if (isSuccess) {
                    // The server's expected time is clamped before it is stored, so the countdown
                    // always lies within the next hour.
                    photoData.expectedTime = normalizeDeadline(photoData.expectedTime);

                    entity.setItemId(photoData.imageId);
                    entity.setExpectedTime(photoData.expectedTime);
                    entity.setState(3);
                } else {
                    entity.setState(2);
                }
                itemManager.updateItem(photoItem);
            }
        }).execute();
        // State 1 is set for the new upload after the request has been started.
        entity.setState(1);
        itemManager.updateItem(photoItem);
    }


    /**
     * Runs only for states 3 and 4 and polls the conversion status of the uploaded item. Status 1
     * or 2 keeps waiting with a new deadline, 3 creates a locked paint record and moves to state
     * 5, 4 moves to 6, which displays as FAILED, and any other status or a failed request moves to
     * 4, which displays as ERROR.
     */
    public void startColorProcess(PhotoItem photoItem) {
        PhotoDataEntity entity = photoItem.entity;
        if (entity.getState() != 3
                && entity.getState() != 4) {
            return;
        }

        final String itemId = entity.getItemId();
        // Keyed by item id. A request already in flight only resets the visible state to 3.
        if (transformingPaths.contains(itemId)) {
            if (entity.getState() != 3) {
                entity.setState(3);
                itemManager.updateItem(photoItem);
            }
            return;
        }
        transformingPaths.add(itemId);

        new UserInfoRequest(entity.getItemId(), new ResultCallback<PhotoData>() {
            @Override
            public void onResult(boolean isSuccess, boolean reachMaxRetryCount, PhotoData photoData) {
                transformingPaths.remove(itemId);
                if (isSuccess) {
                    PaintDataEntity paintEntity = null;
                    switch (photoData.status) {
                        case 1:
                        case 2:
                            photoData.expectedTime = normalizeDeadline(photoData.expectedTime);
                            entity.setExpectedTime(photoData.expectedTime);
                            entity.setState(3);
                            break;
                        case 3:
                            Analytics.logFlurryEventPairs("myphoto_transform", "result", "success");
                            paintEntity = new PaintDataEntity(photoData.imageId, "u0", photoData.thumbUrl, photoData.url, null);
                            paintEntity.setImageType(1);
                            paintEntity.setUnlocked(false);

                            // An expected time of 0 makes syncExpireTime keep the item's previous
                            // deadline. That is why a state 9 item can still count down to the
                            // deadline it received while it was in state 3.
                            entity.setExpectedTime(0L);
                            entity.setState(5);
                            break;
                        case 4:
                            Analytics.logFlurryEventPairs("myphoto_transform", "result", "failed");
                            entity.setState(6);
                            break;
                        default:
                            entity.setState(4);
                            break;
                    }

                    // The item is updated before the paint record is inserted. updateItem already
                    // calls startTask for state 5, but startTask returns early until
                    // photoItem.paintEntity is set through setPaintEntity, for example by
                    // refreshPaintRecords; meanwhile the ticker keeps retrying state 5.
                    itemManager.updateItem(photoItem);

                    if (null != paintEntity) {
                        viewModel.insertOrReplacePaintDataEntity(paintEntity);
                    }
                } else {
                    entity.setState(4);
                    itemManager.updateItem(photoItem);
                }
            }
        }).execute();

        // After a retry from state 4, this moves the item back to 3, which getState shows as
        // PROCESSING, while the request runs.
        if (entity.getState() != 3) {
            entity.setState(3);
            itemManager.updateItem(photoItem);
        }
    }

    /**
     * Keeps deadlines between now and one hour ahead, in milliseconds; anything outside that range
     * becomes one minute from now. Example: a deadline two hours ahead and one already in the past
     * both become now plus 60,000 ms, while one 20 minutes ahead is kept.
     */
    private long normalizeDeadline(long deadline) {
        long now = System.currentTimeMillis();
        if (deadline < now || deadline > now + 60 * 60 * 1000) {
            return now + 60 * 1000;
        } else {
            return deadline;
        }
    }

    /**
     * Called before any views are built. It reads the grid settings and prepares the three image
     * request builders used by the holders and by ProcessingTask.
     */
    private void loadResources() {
        spanCount = getResources().getInteger(R.integer.paint_list_span_count);
        itemInterval = getResources().getDimensionPixelSize(R.dimen.paint_list_item_interval);
        AppRequestManager requestManager = GlideHelper.withCustomContext(getContext());
        this.sourceRequests = requestManager.asDrawable().diskCacheStrategy(DiskCacheStrategy.NONE);
        this.cacheRequests = requestManager.asDrawable().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        this.bitmapRequests = requestManager.asBitmap();
    }

    /**
     * The list observer removes itself after its first delivery, so later database changes do not
     * rebuild the manager and lose in-memory state. New photo paths go to setPhotoPath, and any
     * change in paint records makes the manager re-read each item's paint entity.
     */
    public void bindViewModel(MyPhotoViewModel model, @NonNull LifecycleOwner owner) {
        this.viewModel = model;

        this.viewModel.getPhotoDataEntityListLiveData().observe(owner, new Observer<List<PhotoDataEntity>>() {
            @Override
            public void onChanged(List<PhotoDataEntity> photoDataEntities) {
                viewModel.getPhotoDataEntityListLiveData().removeObserver(this);
                setPhotoItems(photoDataEntities);
            }
        });

        this.viewModel.getNewPhotoPathLiveData().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                setPhotoPath(s);
            }
        });

        this.viewModel.getPaintRecordData().observe(owner, new Observer<Map<String, PaintDataEntity>>() {
            @Override
            public void onChanged(Map<String, PaintDataEntity> stringPaintDataEntityMap) {
                if (null != itemManager) {
                    itemManager.refreshPaintRecords();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Ticks, and therefore state polling and countdowns, only run while the view is attached
        // to a window.
        super.onAttachedToWindow();
        refreshTicker.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending tick, so no listener is called until the next attach.
        refreshTicker.stop();
    }

    /**
     * One grid cell. entity is null only for the shared ADD_ITEM. expireTimes is static and keyed
     * by paint key, so an item rebuilt from a stored entity whose expected time is 0 can regain
     * its deadline from an earlier instance.
     */
    public static class PhotoItem {
        private enum ItemType {ADD, PHOTO}

        private enum ItemState {
            PROCESSING, ERROR, FAILED, LOCK, UNLOCK;

            /**
             * ERROR and PROCESSING are the only states that block adding a new photo. FAILED, LOCK
             * and UNLOCK all count as finished.
             */
            private boolean isFinished() {
                switch (this) {
                    case ERROR:
                    case PROCESSING:
                        return false;
                }
                return true;
            }
        }

        private ItemType type;
        private PhotoDataEntity entity;
        /**
         * Deadline in epoch milliseconds. It stays 0 until syncExpireTime finds a value, which
         * makes remainingSeconds negative.
         */
        private long expireAt;
        public PaintDataEntity paintEntity;
        private PaintWorkItem paintItem;
        private boolean shouldAnimate = false;
        private static final PhotoItem ADD_ITEM = new PhotoItem(ItemType.ADD);
        private static final Map<String, Long> expireTimes = new HashMap<String, Long>();

        /**
         * The add cell has no entity and always counts as settled.
         */
        private boolean isSettled() {
            if (null == entity) {
                return true;
            }
            return getState().isFinished();
        }

        private PhotoItem(ItemType type) {
            this.type = type;
        }

        private void setEntity(PhotoDataEntity entity) {
            this.entity = entity;
            this.syncExpireTime();
        }

        /**
         * Item id once the upload has stored one; before that, an empty key.
         */
        private String getPaintKey() {
            if (null != entity && !TextUtils.isEmpty(entity.getItemId())) {
                return entity.getItemId();
            } else {
                return "";
            }
        }

        /**
         * Java division truncates toward zero. 1,500 ms left gives 1, 999 ms gives 0, and 500 ms
         * past the deadline also gives 0.
         */
        private long remainingSeconds() {
            return (expireAt - System.currentTimeMillis()) / 1000;
        }

        /**
         * Must only be called on items that have an entity. States 2, 4 and 8 give ERROR and 6
         * gives FAILED. State 9 stays PROCESSING until the deadline passes, then gives UNLOCK if
         * the paint record is unlocked and LOCK otherwise, including when there is no record.
         * Every other state (0, 1, 3, 5, 7) shows as PROCESSING.
         */
        private ItemState getState() {
            switch (entity.getState()) {
                case 2:
                case 4:
                case 8:
                    return ItemState.ERROR;
                case 6:
                    return ItemState.FAILED;
                case 9:
                    if (remainingSeconds() > 0) {
                        return ItemState.PROCESSING;
                    } else if (null != paintEntity && paintEntity.isUnlocked()) {
                        return ItemState.UNLOCK;
                    } else {
                        return ItemState.LOCK;
                    }
            }

            return ItemState.PROCESSING;
        }

        /**
         * The file path is the key that the manager uses to find and deduplicate items. The add
         * cell yields an empty path.
         */
        private String getFilePath() {
            if (null != entity) {
                return entity.getPhotoPath();
            } else {
                return "";
            }
        }

        /**
         * A positive expected time wins and is recorded in the shared map. Otherwise the item
         * takes the value recorded for the same key, if there is one, and keeps its current
         * deadline if there is not.
         */
        private void syncExpireTime() {
            if (entity.getExpectedTime() > 0) {
                this.expireAt = entity.getExpectedTime();
                expireTimes.put(getPaintKey(), this.expireAt);
            } else {
                Long tmpExpire = expireTimes.get(getPaintKey());
                if (null != tmpExpire) {
                    this.expireAt = tmpExpire;
                }
            }
        }

        /**
         * Reuses the existing PaintWorkItem and refills it, so any object already holding it sees
         * the new data. A null record is stored as null but leaves the old work item in place.
         */
        private void setPaintEntity(PaintDataEntity paintEntity) {
            this.paintEntity = paintEntity;
            if (null != paintEntity) {
                if (null == paintItem) {
                    this.paintItem = new PaintWorkItem(paintEntity);
                } else {
                    this.paintItem.fillFrom(paintEntity);
                }

                this.paintItem.setSource("my_photo");
            }
        }
    }

    /**
     * Runs only for states 5, 7 and 8, and only once the paint record is attached. Only one task
     * runs at a time: if another item's task is active, this item still moves to state 7, and the
     * ticker's state 7 case keeps calling here until activeTask is cleared.
     */
    public void startTask(final PhotoItem photoItem) {
        PhotoDataEntity entity = photoItem.entity;
        if ((entity.getState() != 5
                && entity.getState() != 7
                && entity.getState() != 8)) {
            return;
        }

        PaintDataEntity paintEntity = photoItem.paintEntity;
        if (null == paintEntity) {
            return;
        }

        if (null == activeTask) {
            activeTask = new ProcessingTask(entity, paintEntity, photoItem);
            activeTask.execute();
        }

        if (entity.getState() != 7) {
            entity.setState(7);
            itemManager.updateItem(photoItem);
        }
    }

    /**
     * Holds the list shared with the adapter: the add item at index 0, then one item per stored
     * entity in the order given. pathSet rejects duplicate photo paths. As a second listener, it
     * restarts each item's pending step about once a second.
     */
    private class PhotoItemManager implements RefreshTicker.SecondListener {

        private List<PhotoItem> items;
        private Set<String> pathSet;

        private PhotoItemManager(List<PhotoDataEntity> photoDataEntities) {
            items = new ArrayList<>();
            pathSet = new HashSet<>();

            items.add(PhotoItem.ADD_ITEM);

            for (PhotoDataEntity entity : photoDataEntities) {
                PhotoItem item = new PhotoItem(PhotoItem.ItemType.PHOTO);
                item.setEntity(entity);
                item.setPaintEntity(viewModel.getPaintDataEntity(item.getPaintKey()));
                items.add(item);
                pathSet.add(item.getFilePath());
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();

            refreshTicker.addSecondListener(this);
        }

        /**
         * Saving is skipped silently when no view model is bound.
         */
        private void saveEntity(PhotoDataEntity entity) {
            if (null != viewModel) {
                viewModel.insertOrReplacePhotoDataEntity(entity);
            }
        }

        /**
         * Removes both the stored entity and the photo file at its path.
         */
        private void deleteEntity(PhotoDataEntity entity) {
            if (null != viewModel) {
                viewModel.deletePhotoDataEntity(entity);
                viewModel.deletePhotoDataFile(entity.getPhotoPath());
            }
        }

        /**
         * New photos go to index 1, right after the add cell, so the newest photo is listed first.
         * The entity is saved before the upload starts.
         */
        private void addNewPhoto(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (pathSet.contains(path)) {
                return;
            }

            PhotoDataEntity entity = new PhotoDataEntity(path);
            PhotoItem photoItem = new PhotoItem(PhotoItem.ItemType.PHOTO);
            photoItem.setEntity(entity);
            items.add(1, photoItem);
            pathSet.add(path);
            saveEntity(entity);
            adapter.notifyItemInserted(1);

            startPhotoProcess(photoItem);
        }

        /**
         * Refreshes the item's deadline from its entity, then finds the cell by file path, saves
         * the entity and rebinds the cell. State 5 starts the download task right away instead of
         * waiting for the next tick. An item that is not in the list is neither saved nor redrawn.
         */
        private void updateItem(PhotoItem photoItem) {
            if (null == photoItem) {
                return;
            }

            photoItem.syncExpireTime();

            String path = photoItem.getFilePath();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                PhotoItem item = items.get(i);
                if (!TextUtils.equals(path, item.getFilePath())) {
                    continue;
                } else {
                    saveEntity(photoItem.entity);
                    adapter.notifyItemChanged(i);
                    // the paint is ready, start downloading it
                    if (photoItem.entity.getState() == 5) {
                        startTask(photoItem);
                    }
                    break;
                }
            }
        }

        /**
         * Found by file path. The loop stops right after the removal, so its cached size is never
         * used past the shortened list.
         */
        private void removeItem(PhotoItem photoItem) {
            if (null == photoItem) {
                return;
            }

            String path = photoItem.getFilePath();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                PhotoItem item = items.get(i);
                if (!TextUtils.equals(path, item.getFilePath())) {
                    continue;
                } else {
                    deleteEntity(items.remove(i).entity);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

        /**
         * True only when every item is settled. The add button uses it to block new photos while
         * any item is processing or in error.
         */
        private boolean allFinished() {
            for (PhotoItem item : items) {
                if (!item.isSettled()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Re-reads each item's paint record by key. A cell is redrawn when a record appears or
         * when its update time changes. A record that disappears is stored as null without a
         * redraw.
         */
        private void refreshPaintRecords() {
            if (null == viewModel) {
                return;
            }

            int size = items.size();
            for (int i = 0; i < size; i++) {
                PhotoItem photoItem = items.get(i);
                PaintDataEntity oldEntity = photoItem.paintEntity;
                PaintDataEntity newEntity = viewModel.getPaintDataEntity(photoItem.getPaintKey());
                photoItem.setPaintEntity(newEntity);
                if (null != newEntity) {
                    if (null != oldEntity) {
                        if (oldEntity.getUpdateTime() != newEntity.getUpdateTime()) {
                            adapter.notifyItemChanged(i);
                        }
                    } else {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void refresh() {
            for (PhotoItem item : items) {
                if (null == item.entity) {
                    continue;
                }

                switch (item.entity.getState()) {
                    case 0:
                    case 1:
                        startPhotoProcess(item);
                        break;
                    case 3:
                        if (item.remainingSeconds() < 5) {
                            startColorProcess(item);
                        }
                        break;
                    case 5:
                    case 7:
                        startTask(item);
                        break;
                }
            }
        }
    }

    public void setOnClickSelectImageViewListener(OnClickSelectListener listener) {
        this.clickSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {

        /**
         * Receives the tapped holder together with the item's PaintWorkItem. Only LOCK and UNLOCK
         * cells call it.
         */
        void onItemClick(PhotoViewHolder holder, PaintWorkItem itemData);
    }

    /**
     * Closes whichever overlay is open and records the new holder, which may be null. With nothing
     * open and nothing new, there is nothing to do.
     */
    public void setDeleteLayoutHolder(@Nullable PhotoViewHolder holder) {
        if (null == openDeleteHolder && null == holder) {
            return;
        }

        if (null != openDeleteHolder) {
            openDeleteHolder.hideDeleteLayout();
        }
        openDeleteHolder = holder;
    }

    /**
     * One runnable on the main looper runs every 500 ms. Tick listeners are called on every run,
     * and second listeners on every other run, because blinkOn alternates; the first run after
     * start includes both.
     */
    public static class RefreshTicker {
        public interface SecondListener {
            void refresh();
        }

        public interface TickListener {
            void refresh();
        }

        private Set<TickListener> tickListeners;
        private Set<SecondListener> secondListeners;
        private Handler handler;
        private boolean blinkOn;

        public RefreshTicker() {
            tickListeners = new HashSet<>();
            secondListeners = new HashSet<>();

            handler = new Handler(Looper.getMainLooper());
        }

        private void notifyTickListeners() {
            // Iterates over a copy because a holder's refresh can remove itself from this set
            // while the loop runs.
            Set<TickListener> listeners = new HashSet<>(tickListeners);
            for (TickListener listener : listeners) {
                if (null != listener) {
                    listener.refresh();
                }
            }
        }

        private void notifySecondListeners() {
            Set<SecondListener> listeners = new HashSet<>(secondListeners);
            for (SecondListener listener : listeners) {
                if (null != listener) {
                    listener.refresh();
                }
            }
        }

        private Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                notifyTickListeners();
                if (blinkOn) {
                    notifySecondListeners();
                }
                blinkOn = !blinkOn;
                handler.postDelayed(this, 500);
            }
        };

        public void addTickListener(TickListener listener) {
            if (null != listener) {
                tickListeners.add(listener);
            }
        }

        public void addSecondListener(SecondListener listener) {
            if (null != listener) {
                secondListeners.add(listener);
            }
        }

        public void removeTickListener(TickListener listener) {
            if (null != listener) {
                tickListeners.remove(listener);
            }
        }

        /**
         * The first run comes 500 ms after start and, since blinkOn starts true, also notifies the
         * second listeners.
         */
        public void start() {
            blinkOn = true;
            handler.postDelayed(tickRunnable, 500);
        }

        public void stop() {
            // The handler belongs to this ticker alone, so clearing all of its messages removes
            // only the pending tick.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnClickSelectListener {
        /**
         * Called when the add cell is released while allFinished is true.
         */
        void onClickSelectImage();
    }
}
