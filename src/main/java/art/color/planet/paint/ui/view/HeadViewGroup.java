/*
 * Shows a horizontal pager of header pages that the user swipes between; each page also supplies a
 * background and a clip image, and these cross-fade during the swipe. Three FrameLayout slots hold
 * the previous, current and next pages. After a settled swipe the slots rotate, the slot that
 * falls off is recycled, and the new neighbour is bound through PageAdapter, which reuses free
 * PageHolder objects of the same view type. Touches are intercepted only after a mostly horizontal
 * move and turned into a 0–1 offset. On release, animateSettle animates that offset to 0 or 1,
 * then rotates the slots and resets the image layers. OnPageChangeListener receives scroll
 * offsets, selections and idle/dragging state changes.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;

import java.util.ArrayList;
import java.util.List;

public class HeadViewGroup extends FrameLayout {


    /**
     * Compared against the release velocity in px/s, not a distance: 400 dp converted to pixels,
     * e.g. 1200 at density 3.
     */
    private int snapDistance;
    private int maxFlingVelocity;

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private int pagingTouchSlop;
    /**
     * Only IDLE and DRAGGING are used; setScrollState reports each change to the listener.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Once a gesture is classed as horizontal or vertical, it keeps that class until
     * resetTouchState runs at the end of the gesture.
     */
    private boolean isHorizontalDrag = false;
    private boolean isVerticalScroll = false;

    /**
     * Start point of the gesture; also recorded in onInterceptTouchEvent, because a child that
     * consumes ACTION_DOWN keeps that event from reaching onTouchEvent.
     */
    private float downX;
    private float downY;

    /**
     * Layer A shows the settled page's images at full alpha; layer B is visible only during a
     * swipe and carries the page that fades.
     */
    private AppCompatImageView bgImageA;
    private AppCompatImageView bgImageB;

    private AppCompatImageView clipImageA;
    private AppCompatImageView clipImageB;

    /**
     * The slots rotate on every page change, so these fields name roles, not fixed views; each
     * slot's tag is the PageHolder bound into it, or null when the slot is empty.
     */
    private FrameLayout lastLayout;
    private FrameLayout currentLayout;
    private FrameLayout nextLayout;

    private PageAdapter adapter;
    private int currentPosition = 0;

    private VelocityTracker velocityTracker;
    private OnPageChangeListener pageListener;

    public HeadViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchConfig();
        initViews();
    }

    private void initTouchConfig() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        snapDistance = (int) (400 * getContext().getResources().getDisplayMetrics().density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_head_view_group, this, true);
        bgImageA = findViewById(R.id.bg_0);
        bgImageB = findViewById(R.id.bg_1);

        clipImageA = findViewById(R.id.clip_0);
        clipImageB = findViewById(R.id.clip_1);

        lastLayout = findViewById(R.id.last);
        currentLayout = findViewById(R.id.current);
        nextLayout = findViewById(R.id.next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshPages();
    }

    /**
     * The drag distance becomes a fraction of the view width, and a leftward drag (delta ≤ 0)
     * counts as forward; e.g. -250 px on a 1000 px view gives 0.25 toward the next page.
     */
    private void dragBy(float deltaX) {
        updatePageOffset(Math.abs(deltaX) / getWidth(), deltaX <= 0);
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Returns true only once a horizontal drag has been detected; after that, the rest of the
     * gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;

            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return true;
                } else if (isVerticalScroll) {
                    return false;
                }
                final float x = ev.getX();
                final float y = ev.getY();
                final float xDiff = Math.abs(x - downX);
                final float yDiff = Math.abs(y - downY);

                // A move counts as horizontal only past the paging slop and at more than twice the
                // vertical distance, and it then stops ancestors from intercepting; a vertical
                // move past the slop leaves the whole gesture to the children.
                if (xDiff > pagingTouchSlop && xDiff * 0.5f > yDiff) {
                    isHorizontalDrag = true;
                    requestDisallowIntercept(true);
                } else if (yDiff > pagingTouchSlop) {
                    isVerticalScroll = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                resetTouchState();
                return false;
            default:
                break;
        }

        // Moves are also fed to the tracker during interception, so the release velocity includes
        // the part of the gesture before it was claimed.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        return isHorizontalDrag;
    }


    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                // The offset is always measured from the original down point, so the page follows
                // the finger directly.
                dragBy(ev.getX() - downX);
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int xVelocity = (int) velocityTracker.getXVelocity();
                final float dragX = ev.getX() - downX;
                final float dragRatio = Math.abs(dragX) / getWidth();
                final boolean dragIsForward = dragX <= 0;
                final boolean shouldSettleToNext;
                // A fast release settles only if its direction agrees with the drag direction; a
                // slow one settles past 30% of the width. E.g. on a 1000 px view a slow release at
                // -400 px (0.4) moves forward, while a +3000 px/s throw after a -50 px drag snaps
                // back.
                if (Math.abs(xVelocity) > snapDistance) {
                    //速度足够快
                    shouldSettleToNext = xVelocity * dragX > 0;
                } else {
                    shouldSettleToNext = dragRatio > 0.3f;
                }

                float finalRatio = shouldSettleToNext ? 1.0f
                        : 0.0f;

                // Without settling, the animation returns to 0 and no slot rotation runs; at the
                // first or last page the move methods change nothing, so resetPages shows the
                // current page again.
                final Runnable settledPosSetAction = !shouldSettleToNext ? null : new Runnable() {

                    @Override
                    public void run() {
                        if (dragIsForward) {
                            moveToNext();
                        } else {
                            moveToPrevious();
                        }
                    }
                };

                animateSettle(dragRatio, finalRatio, dragIsForward, settledPosSetAction);
                // Runs after the velocity has been read, because it recycles the tracker.
                resetTouchState();
                break;

            default:
                return true;
        }
        return false;
    }

    /**
     * Animates a full forward page turn from code; moveToNext ignores it at the last page.
     */
    public void smoothScrollToNext() {
        animateSettle(0f, 1f, true, new Runnable() {
            @Override
            public void run() {
                moveToNext();
            }
        });
    }


    private void resetTouchState() {
        isHorizontalDrag = false;
        isVerticalScroll = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns to the settled look: only the current slot and layer A, showing the current page's
     * images, stay visible, and the scroll state goes back to idle.
     */
    private void resetPages() {
        Object tag = currentLayout.getTag();
        if (tag instanceof PageHolder) {
            PageHolder holder = (PageHolder) tag;
            bgImageA.setImageResource(holder.getBgResId());
            clipImageA.setImageResource(holder.getClipResId());
        }

        bgImageA.setAlpha(1f);
        bgImageA.setVisibility(VISIBLE);
        bgImageB.setVisibility(GONE);
        clipImageA.setAlpha(1f);
        clipImageA.setVisibility(VISIBLE);
        clipImageB.setVisibility(GONE);

        lastLayout.setVisibility(GONE);
        currentLayout.setVisibility(VISIBLE);
        nextLayout.setVisibility(GONE);

        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Needs a non-null adapter. Does nothing for out-of-range positions or before the view is
     * attached, which leaves the slot empty; onAttachedToWindow binds the slots again later.
     */
    private void bindPage(FrameLayout layout, int position, float ratio, boolean forward) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (!isAttachedToWindow()) {
            return;
        }
        PageHolder secondHolder = adapter.obtainHolder(layout, position);
        secondHolder.updateOffset(ratio, forward);
        layout.addView(secondHolder.itemView);
        layout.setTag(secondHolder);

    }


    /**
     * The old next slot is recycled and becomes the new last slot, bound to the page before the
     * new current one; bringing current and then next to the front keeps their stacking order
     * among the slots.
     */
    private void moveToPrevious() {
        if (currentPosition <= 0) {
            return;
        }
        currentPosition--;

        recycleLayout(nextLayout);

        FrameLayout temp = nextLayout;
        nextLayout = currentLayout;
        currentLayout = lastLayout;
        lastLayout = temp;
        currentLayout.bringToFront();
        nextLayout.bringToFront();
        bindPage(lastLayout, currentPosition - 1, 1f, false);

        setPageSelected(currentPosition);

        resetPages();
    }

    /**
     * Mirror of moveToPrevious: e.g. with pages 2, 3 and 4 in last, current and next, the next
     * slot (4) becomes current, the old current (3) becomes last, and the old last slot is
     * recycled and bound to page 5.
     */
    private void moveToNext() {
        if (adapter == null) {
            return;
        }
        if (currentPosition < adapter.getCount() - 1) {
            currentPosition++;

            recycleLayout(lastLayout);

            FrameLayout temp = lastLayout;
            lastLayout = currentLayout;
            currentLayout = nextLayout;
            nextLayout = temp;
            nextLayout.bringToFront();
            bindPage(nextLayout, currentPosition + 1, 0f, true);
            setPageSelected(currentPosition);
            resetPages();
        }
    }

    /**
     * Duration scales with the distance left: 16/30 of a second for a full page, e.g. 0.4 to 1
     * takes 0.6 * 16 / 30 * 1000 = 320 ms.
     */
    private void animateSettle(float startValue, float finalValue, boolean isForward, Runnable finishAction) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, finalValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ValueAnimator anim = animation;
                if (anim != null) {
                    updatePageOffset((float) anim.getAnimatedValue(), isForward);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setEnabled(false);
            }

            // The finish action rotates the slots first, so resetPages then shows the new current
            // page.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishAction != null) {
                    finishAction.run();
                }
                resetPages();
                setEnabled(true);
            }
        });
        int duration = (int) (Math.abs(finalValue - startValue) * 16 / 30 * 1000);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * The offset is progress toward the other page, 0 at the current one. Going forward, layer A
     * holds the current page at full alpha and layer B the next page, fading in with alpha offset.
     * Going backward, layer A holds the previous page and layer B the current page, fading out
     * with alpha 1 - offset.
     */
    private void updatePageOffset(float offset, boolean next) {
        setScrollState(SCROLL_STATE_DRAGGING);
        if (pageListener != null) {
            // otherIndex is not range-checked, so it can be -1 or getCount() when dragging past an
            // end.
            pageListener.onPageScrolled(currentPosition, next ? currentPosition + 1 : currentPosition - 1, offset);
        }

        bgImageA.setVisibility(VISIBLE);
        bgImageB.setVisibility(VISIBLE);
        clipImageA.setVisibility(VISIBLE);
        clipImageB.setVisibility(VISIBLE);

        if (next) {
            lastLayout.setVisibility(GONE);
            currentLayout.setVisibility(VISIBLE);
            nextLayout.setVisibility(VISIBLE);
            //将上一张隐藏
            Object tag = currentLayout.getTag();
            if (tag instanceof PageHolder) {
                PageHolder holder = (PageHolder) tag;
                bgImageA.setImageResource(holder.getBgResId());
                bgImageA.setAlpha(1f);
                clipImageA.setImageResource(holder.getClipResId());
                clipImageA.setAlpha(1f);
                // Holders get progress measured from the lower-index page to the higher-index one,
                // plus whether they are the higher one; this matches how bindPage initialises
                // them.
                holder.updateOffset(offset, false);
            }
            tag = nextLayout.getTag();
            if (tag instanceof PageHolder) {
                PageHolder  holder = (PageHolder) tag;
                bgImageB.setImageResource(holder.getBgResId());
                bgImageB.setAlpha(offset);
                clipImageB.setImageResource(holder.getClipResId());
                clipImageB.setAlpha(offset);
                holder.updateOffset(offset, true);
            }
        } else {
            lastLayout.setVisibility(VISIBLE);
            currentLayout.setVisibility(VISIBLE);
            nextLayout.setVisibility(GONE);
            Object tag = currentLayout.getTag();
            if (tag instanceof PageHolder) {
                PageHolder holder = (PageHolder) tag;
                bgImageB.setImageResource(holder.getBgResId());
                bgImageB.setAlpha(1 - offset);
                clipImageB.setImageResource(holder.getClipResId());
                clipImageB.setAlpha(1 - offset);
                // Going back, progress runs from 1 down to 0 on that scale, so both holders get 1
                // - offset.
                holder.updateOffset(1 - offset, true);
            }
            tag = lastLayout.getTag();
            if (tag instanceof PageHolder) {
                PageHolder holder = (PageHolder) tag;
                bgImageA.setImageResource(holder.getBgResId());
                bgImageA.setAlpha(1f);
                clipImageA.setImageResource(holder.getClipResId());
                clipImageA.setAlpha(1f);
                holder.updateOffset(1 - offset, false);
            }
        }
    }


    /**
     * Detaches the page view and frees its holder for obtainHolder to reuse; the holder itself
     * stays in the adapter's list.
     */
    private void recycleLayout(FrameLayout layout) {
        layout.removeAllViews();
        Object tag = layout.getTag();
        if (tag instanceof PageHolder) {
            layout.setTag(null);
            PageHolder holder = (PageHolder) tag;
            holder.recyclable = true;
        }
    }

    /**
     * Rebuilds all three slots around currentPosition; used on attach, setAdapter, setCurrentItem
     * and notifyDataChanged.
     */
    private void refreshPages() {
        FrameLayout[] layouts = new FrameLayout[]{lastLayout, currentLayout, nextLayout};
        for (FrameLayout layout : layouts) {
            recycleLayout(layout);
        }
        if (adapter != null) {
            bindPage(lastLayout, currentPosition - 1, 1f, false);
            bindPage(currentLayout, currentPosition, 1f, true);
            bindPage(nextLayout, currentPosition + 1, 0f, true);

            setPageSelected(currentPosition);
            resetPages();
        }
    }

    private void setPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }


    private void setScrollState(int state) {
        // Repeated states are dropped, so the listener sees each transition once even though
        // updatePageOffset calls this on every frame.
        if (scrollState == state) {
            return;
        }

        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
        // The back reference lets notifyDataChanged refresh this view.
        adapter.host = this;
        refreshPages();
    }

    public void setCurrentItem(int i) {
        // No range check is made here; positions outside the adapter leave their slots empty
        // through bindPage.
        if (currentPosition == i) {
            return;
        }
        currentPosition = i;
        refreshPages();
    }

    /**
     * 获取当前页
     */
    public PageHolder getCurrentViewHolder() {
        // Returns null when the current slot is empty, e.g. before attachment or without an
        // adapter.
        Object tag = currentLayout.getTag();
        if (tag instanceof PageHolder) {
            return (PageHolder) tag;
        }
        return null;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        pageListener = pageChangeListener;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int currentIndex, int otherIndex, float ratio);

        void onPageSelected(int selectIndex);

        void onPageScrollStateChanged(int state);
    }

    public static abstract class PageAdapter<T extends PageHolder> {
        /**
         * Every holder ever created; holders are never removed, only marked free or in use.
         */
        private List<T> holders = new ArrayList<>();
        private HeadViewGroup host;

        public abstract int getViewType(int position);
        public abstract T createHolder(ViewGroup parent, int viewType);

        public abstract void bindHolder(T holder, int position);

        /**
         * Takes a free holder of the matching view type, the last such in the list since the loop
         * does not stop early, or else creates one; either way the holder is marked in use and
         * bound to the position.
         */
        private T obtainHolder(ViewGroup parent, int position) {
            int viewType = getViewType(position);
            T holder = null;
            for (T frameHolder : holders) {
                if (frameHolder.recyclable && frameHolder.viewType == viewType) {
                    holder = frameHolder;
                }
            }
            if (holder == null) {
                holder = createHolder(parent, viewType);
                holder.viewType = viewType;
                holders.add(holder);
            }
            holder.recyclable = false;
            bindHolder(holder, position);
            return holder;
        }

        public abstract int getCount();

        public void notifyDataChanged() {
            if (host != null) {
                host.refreshPages();
            }
        }
    }

    public abstract static class PageHolder {
        protected int viewType;
        /**
         * Must be set by the subclass before the holder is bound, since bindPage adds it to a
         * slot.
         */
        protected View itemView;
        /**
         * True while the holder is attached to no slot; set by recycleLayout and cleared by
         * obtainHolder.
         */
        protected boolean recyclable = true;

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        protected abstract int getClipResId();

        protected abstract int getBgResId();

        /**
         * offset is progress from the lower-index page to the higher one (0 to 1), and the flag is
         * true for the higher-index page of the pair.
         */
        protected abstract void updateOffset(float offset, boolean last);
    }
}
