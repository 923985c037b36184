/*
 * RecyclerView adapter for a grid of paint work items. Each holder loads a thumbnail and keeps the
 * item disabled with a loading spinner until a load reports back. When a local thumbnail file
 * exists it is loaded first, with the remote URL as its error fallback; otherwise only the remote
 * URL is loaded. Touches go through a GestureDetector. A single tap reports the item to the
 * ItemClickListener, and a long press shows a delete overlay that hides itself after a delay. The
 * adapter remembers the holder whose overlay was opened last, and changeLongPressViewHolder hides
 * that overlay before tracking another.
 */
package art.color.planet.paint.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.app.AppRequestBuilder;
import art.color.planet.paint.app.AppRequestManager;
import art.color.planet.paint.app.GlideHelper;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.dialog.DeletePictureDialog;
import art.color.planet.paint.ui.view.LoadingView;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.VibrationHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

public class MyArtListAdapter extends RecyclerView.Adapter<MyArtListAdapter.ItemViewHolder> {

    private List<PaintWorkItem> paintWorkItemList;

    private ItemClickListener itemClickListener;
    private AppRequestBuilder<Drawable> remoteRequest;
    private AppRequestBuilder<Drawable> localRequest;
    @Nullable
    private ItemViewHolder longPressViewHolder;

    /**
     * Hides the overlay of the holder tracked so far, then tracks the given one. Passing null just
     * closes and forgets the current overlay. When nothing is tracked and null is passed, there is
     * nothing to do.
     */
    public void changeLongPressViewHolder(@Nullable ItemViewHolder holder) {
        if (longPressViewHolder == null && holder == null) {
            return;
        }
        if (longPressViewHolder != null) {
            longPressViewHolder.hideDeleteLayout();
        }
        longPressViewHolder = holder;
    }

    MyArtListAdapter(Fragment fragment, List<PaintWorkItem> paintWorkItemList) {
        this.paintWorkItemList = paintWorkItemList;
        AppRequestManager requestManager = GlideHelper.withFragment(fragment);
        // Local thumbnails skip both the disk and the memory cache, so each bind reads the file
        // from disk again. Remote images use Glide's default caching.
        localRequest = requestManager
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        remoteRequest = requestManager.asDrawable();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return paintWorkItemList != null ? paintWorkItemList.size() : 0;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Each item is wrapped as a TYPE_PAINT ListItem so bind accepts the same input as the
        // category list. No ResourceReadyListener is passed here.
        holder.bind(new PaintCategoryListAdapter.ListItem(
                PaintCategoryListAdapter.ItemType.TYPE_PAINT,
                paintWorkItemList.get(position)), position, itemClickListener, null);

    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_my_art_item,
                parent,
                false);
        return new ItemViewHolder(view, localRequest, remoteRequest);
    }


    /**
     * Non-static inner class, so its gesture listener can call the adapter's
     * changeLongPressViewHolder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private ImageView completedView;
        private ImageView newView;
        private FrameLayout progressLayout;
        private AppCompatTextView progressText;
        private View loadingBackground;
        private LoadingView loadingView;
        private View clickEffectView;
        private ConstraintLayout deleteLayout;
        private LinearLayout deleteAction;
        private AppRequestBuilder<Drawable> remoteRequest;
        private AppRequestBuilder<Drawable> localRequest;

        private View getClickEffectView() {
            return clickEffectView;
        }

        public ItemViewHolder(View itemView, AppRequestBuilder<Drawable> localRequest, AppRequestBuilder<Drawable> remoteRequest) {
            super(itemView);
            // A single touch listener is created per holder and reused; each bind only swaps its
            // position, item and click listener.
            this.touchListener = new GestureTouchListener(itemView.getContext());
            thumbnailView = itemView.findViewById(R.id.iv_paint_thumbnail);
            completedView = itemView.findViewById(R.id.iv_completed);
            newView = itemView.findViewById(R.id.iv_new);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            progressText = itemView.findViewById(R.id.progress_text_view);
            loadingBackground = itemView.findViewById(R.id.loading_bg);
            loadingView = itemView.findViewById(R.id.loading_view);
            loadingView.setAlwaysLoading(true);
            clickEffectView = itemView.findViewById(R.id.item_click_effect);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            // Tapping the overlay anywhere outside the delete action dismisses it.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDeleteLayout();
                }
            });
            deleteAction = itemView.findViewById(R.id.delete_action);
            this.localRequest = localRequest;
            this.remoteRequest = remoteRequest;
        }

        /**
         * Created with the no-argument constructor while the holder is built in
         * onCreateViewHolder, so it posts to that thread's looper. It only carries the overlay's
         * auto-hide callback.
         */
        private Handler hideHandler = new Handler();

        /**
         * Runs when a thumbnail load ends, whether it succeeded or failed. It re-enables the item,
         * and the spinner's final state follows item.isShowLoading() rather than simply being
         * turned off.
         */
        private void onItemBound(int position, PaintWorkItem item, PaintCategoryListAdapter.ResourceReadyListener resourceReadyListener) {
            itemView.setEnabled(true);
            if (resourceReadyListener != null) {
                resourceReadyListener.onResourceReady(itemView, position);
            }
            updateLoadingState(item.isShowLoading());
        }


        private void hideDeleteLayout() {
            deleteLayout.setVisibility(View.GONE);
            // Clears every pending callback, so an auto-hide timer from an earlier long press
            // cannot fire later on a recycled holder.
            hideHandler.removeCallbacksAndMessages(null);
        }

        private void updateLoadingState(boolean isLoading) {
            if (isLoading) {
                loadingBackground.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            } else {
                loadingBackground.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingView.stopLoading();
            }
        }

        void bind(PaintCategoryListAdapter.ListItem item,
                  int position, ItemClickListener itemClickListener, PaintCategoryListAdapter.ResourceReadyListener resourceReadyListener) {
            if (item != null) {
                // Any other item type or data leaves the holder as it was.
                if (item.getType() == PaintCategoryListAdapter.ItemType.TYPE_PAINT && item.getData() instanceof PaintWorkItem) {

                    PaintWorkItem paintWorkItem = (PaintWorkItem) item.getData();
                    touchListener.setPosition(position);
                    touchListener.setItem(paintWorkItem);
                    touchListener.setClickListener(itemClickListener);
                    itemView.setOnTouchListener(touchListener);
                    // The item stays disabled until onItemBound runs from a load listener.
                    itemView.setEnabled(false);
                    updateLoadingState(true);

                    // The remote request is only built when a thumbnail URL exists. It then serves
                    // either as the local load's error fallback or as the only load.
                    com.bumptech.glide.RequestBuilder<Drawable> drawable = null;
                    if (!TextUtils.isEmpty(paintWorkItem.getThumbUrl())) {
                        drawable = remoteRequest
                                .load(UiUtils.appendImageWidth(paintWorkItem.getThumbUrl()))
                                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                    @Override

                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        onItemBound(position, paintWorkItem, resourceReadyListener);
                                        // Returning false lets Glide go on and put the result into
                                        // the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        onItemBound(position, paintWorkItem, resourceReadyListener);
                                        return false;
                                    }
                                });
                    }


                    // The local thumbnail for the item's id takes priority over the remote one.
                    File thumbnail = PaintFiles.getThumbnailFile(paintWorkItem.getItemId());
                    if (thumbnail.exists()) {
                        localRequest
                                .load(thumbnail)
                                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A local file that fails to load is deleted, so the next
                                        // bind goes straight to the remote or empty path. When a
                                        // URL exists, the error request's own listener calls
                                        // onItemBound. Only without a URL is it called here.
                                        thumbnail.delete();
                                        if (TextUtils.isEmpty(paintWorkItem.getThumbUrl())) {
                                            onItemBound(position, paintWorkItem, resourceReadyListener);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        onItemBound(position, paintWorkItem, resourceReadyListener);
                                        return false;
                                    }
                                })
                                .error(drawable)
                                .into(thumbnailView);
                    } else {
                        if (drawable != null) {
                            drawable.into(thumbnailView);
                        } else {
                            // With neither a local file nor a URL, the view is cleared and no load
                            // listener fires, so the item keeps the disabled, loading state set
                            // above.
                            com.bumptech.glide.Glide.with(thumbnailView).clear(thumbnailView);
                        }
                    }
                    completedView.setVisibility(paintWorkItem.isCompleted() ? View.VISIBLE : View.GONE);
                    newView.setVisibility(paintWorkItem.isNew() ? View.VISIBLE : View.GONE);
                    String progressTextStr = paintWorkItem.getProgressText();
                    // The progress badge shows only for unfinished work that has progress text.
                    progressLayout.setVisibility(TextUtils.isEmpty(progressTextStr) || paintWorkItem.isCompleted() ? View.GONE : View.VISIBLE);
                    progressText.setText(progressTextStr);
                    // Resets a press highlight that a recycled holder may still be showing.
                    clickEffectView.setAlpha(0);

                    // A recycled holder must not keep the previous item's overlay or its timer.
                    hideDeleteLayout();
                    deleteAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDeleteLayout();
                            // The dialog is given only the item id; the overlay is closed before
                            // it opens.
                            DeletePictureDialog.showDeletePictureDialog(v.getContext(), paintWorkItem.getItemId());
                        }
                    });

                }
            }
        }

        private GestureTouchListener touchListener;

        /**
         * Feeds every touch on the item to a GestureDetector, drives the press highlight on
         * clickEffectView, and turns taps and long presses into item clicks and delete overlays.
         */
        class GestureTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

            private PaintWorkItem item;
            private int position;
            private GestureDetector gestureDetector;
            private ItemClickListener clickListener;

            public GestureTouchListener(Context context) {
                gestureDetector = new GestureDetector(context, this);
            }

            public void setClickListener(ItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void setItem(PaintWorkItem item) {
                this.item = item;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // The return value has no effect, because onTouch ignores the detector's result
                // and returns true itself.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    // Reports the item's root view together with the item bound last.
                    clickListener.onItemClick(itemView, item);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                VibrationHelper.vibrate(50);
                // Stops the highlight fade-in started on touch down and clears it before the
                // overlay appears.
                getClickEffectView().animate().cancel();
                getClickEffectView().setAlpha(0);
                deleteLayout.setVisibility(View.VISIBLE);
                // hideDeleteLayout removes this callback, so dismissing the overlay any other way
                // also cancels the timer.
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDeleteLayout();
                    }
                    //这里设置 15 秒之后自动隐藏
                }, 15 * 1000L);
                // The touch-down handling has already cleared any previously tracked holder, so
                // this holder becomes the only tracked overlay.
                changeLongPressViewHolder(ItemViewHolder.this);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first; the highlight handling below runs on top of
                // it.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any new touch on any item closes whichever overlay is open, including this
                    // item's own.
                    changeLongPressViewHolder(null);
                    // The fade-in lasts the system long-press timeout, so the highlight reaches
                    // full opacity just as a long press would fire.
                    getClickEffectView().animate().alpha(1).setDuration(ViewConfiguration.getLongPressTimeout()).start();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    getClickEffectView().animate().alpha(0).setDuration(200).start();
                }

                // Consuming every event means the item view's own click handling is never used;
                // taps arrive only through the detector.
                return true;
            }
        }
    }


}
