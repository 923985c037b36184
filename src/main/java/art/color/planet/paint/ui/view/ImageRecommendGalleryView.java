/*
 * Shows three pages as a carousel: a full-size centre page, with smaller pages to the left and
 * right that are rotated about the Y axis. A horizontal drag becomes a progress p from 0 to 1 plus
 * a direction, and applyProgress blends each page between fixed poses. On release, animateTo runs
 * p on to 1 or back to 0. Reaching 1 rotates the three FrameLayout references, so each container
 * takes over the role whose pose it now shows. Content comes from PageViewHolders stored as view
 * tags. Nothing is bound until all three holders are set.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;

import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageRecommendGalleryView extends FrameLayout {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private OnPageChangeListener onPageChangeListener;

    private FrameLayout leftView;
    private FrameLayout centerView;
    private FrameLayout rightView;

    /**
     * Target transforms per role. midPose is the shrunken, centred waypoint that the page moving
     * between the two sides passes through behind the others.
     */
    private PagePose leftPose;
    private PagePose centerPose;
    private PagePose rightPose;
    private PagePose midPose;

    private PageViewHolder leftViewHolder;
    private PageViewHolder centerViewHolder;
    private PageViewHolder rightViewHolder;
    private int scrollState = SCROLL_STATE_IDLE;

    private View.OnTouchListener onTouchListener;

    // 横向 Drag Touch
    private int flingThreshold;
    /**
     * flingThreshold is 400dp per second expressed in pixels, so it can be compared directly with
     * the tracker's pixels-per-second velocity.
     */
    private int maxFlingVelocity;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private float initialX;
    private float initialY;
    private boolean isHorizontalDrag = false;
    private boolean isVerticalDrag = false;

    public ImageRecommendGalleryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageRecommendGalleryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClipChildren(false);
        setClipToPadding(false);

        initPoses();
        initViews();
    }

    private void initPoses() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());

        final float density = getContext().getResources().getDisplayMetrics().density;
        flingThreshold = (int) (400 * density);

        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledPagingTouchSlop();


        midPose = new PagePose(UiUtils.dpToPx(112), 0.688f, 0.688f, 0, 0);

        if (UiUtils.isTablet(getContext())) {
            leftPose = new PagePose(UiUtils.dpToPx(0), 0.64f, 0.75f, UiUtils.dpToPx(-55), 14);
        } else {
            leftPose = new PagePose(UiUtils.dpToPx(0), 0.64f, 0.75f,  UiUtils.dpToPx(-41), 14);
        }

        centerPose = new PagePose(UiUtils.dpToPx(112), 1, 1, 0, 0);

        if (UiUtils.isTablet(getContext())) {
            rightPose = new PagePose(UiUtils.dpToPx(224), 0.64f, 0.75f, UiUtils.dpToPx(55), -14);
        } else {
            rightPose = new PagePose(UiUtils.dpToPx(224), 0.64f, 0.75f, UiUtils.dpToPx(41), -14);
        }

    }

    private void initViews() {

        leftView = new FrameLayout(getContext());
        leftView.setClipChildren(false);
        leftView.setClipToPadding(false);
        // Each page is 224x257dp and horizontally centred. Its pivot sits on its own outer edge
        // (left edge, right edge, middle), matching the pivotX of its starting pose.
        leftView.setLayoutParams(new FrameLayout.LayoutParams(UiUtils.dpToPx(224), UiUtils.dpToPx(257)
                , Gravity.CENTER_HORIZONTAL));
        leftView.setPivotX(UiUtils.dpToPx(0));
        leftView.setPivotY(UiUtils.dpToPx(112));
        leftView.setScaleX(leftPose.scaleX);
        leftView.setScaleY(leftPose.scaleY);
        leftView.setTranslationX(leftPose.translationX);
        leftView.setRotationY(leftPose.rotationY);
        addView(leftView);

        rightView = new FrameLayout(getContext());
        rightView.setClipChildren(false);
        rightView.setClipToPadding(false);
        rightView.setLayoutParams(new FrameLayout.LayoutParams(UiUtils.dpToPx(224), UiUtils.dpToPx(257)
                , Gravity.CENTER_HORIZONTAL));
        rightView.setPivotX(UiUtils.dpToPx(224));
        rightView.setPivotY(UiUtils.dpToPx(112));
        rightView.setScaleX(rightPose.scaleX);
        rightView.setScaleY(rightPose.scaleY);
        rightView.setTranslationX(rightPose.translationX);
        rightView.setRotationY(rightPose.rotationY);
        addView(rightView);

        centerView = new FrameLayout(getContext());
        centerView.setClipChildren(false);
        centerView.setClipToPadding(false);
        centerView.setLayoutParams(new FrameLayout.LayoutParams(UiUtils.dpToPx(224), UiUtils.dpToPx(257)
                , Gravity.CENTER_HORIZONTAL));
        centerView.setPivotX(UiUtils.dpToPx(112));
        centerView.setPivotY(UiUtils.dpToPx(112));
        centerView.setScaleX(centerPose.scaleX);
        centerView.setScaleY(centerPose.scaleY);
        centerView.setTranslationX(centerPose.translationX);
        centerView.setRotationY(centerPose.rotationY);
        // The centre page is added last, so it is drawn on top until applyProgress reorders the
        // children.
        addView(centerView);

    }

    private void onDragDelta(float dx) {
        // Progress is the total displacement as a share of the view width. For example, width 1080
        // and dx -324 give p 0.3 with isLeft true. A zero displacement counts as leftward.
        applyProgress(Math.abs(dx) / getWidth(), dx <= 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onTouchListener != null) {
            // The listener passed to setOnTouchListener only observes the events that pass through
            // here. It cannot consume them.
            onTouchListener.onTouch(this, ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetTouch();
                initialX = ev.getX();
                initialY = ev.getY();
                // Down is never intercepted, so children can still receive taps.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {

                // Once classified, a gesture keeps its label until up or cancel: horizontal keeps
                // being stolen from the children, and vertical is never taken.
                if (isHorizontalDrag) {
                    return true;
                }

                if (isVerticalDrag) {
                    return false;
                }

                final float xDelta = Math.abs(ev.getX() - initialX);
                final float yDelta = Math.abs(ev.getY() - initialY);

                // Horizontal needs movement past the slop and more than twice the vertical
                // movement: xDelta 30 with yDelta 14 qualifies, but yDelta 16 does not. The parent
                // is then told not to intercept, so it cannot claim the gesture.
                if (xDelta > touchSlop && xDelta * 0.5f > yDelta) {
                    isHorizontalDrag = true;
                    requestDisallowIntercept(true);
                } else if (yDelta > touchSlop) {
                    isVerticalDrag = true;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                resetTouch();
                return false;
            }
        }

        // Only the move that falls through here is recorded, including the one that first marks
        // the drag horizontal. Later moves reach onTouchEvent once this returns true.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        return isHorizontalDrag;
    }


    private void requestDisallowIntercept(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void resetTouch() {
        isHorizontalDrag = false;
        isVerticalDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // animateTo disables the view for the whole animation, so touches are ignored until it
        // ends.
        if (!isEnabled()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                initialX = ev.getX();
                initialY = ev.getY();

                // Claiming down keeps the rest of the gesture here when no child takes it.
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // Uses the displacement since the recorded start point, not the step since the
                // last move.
                onDragDelta(ev.getX() - initialX);

                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocity = velocityTracker;
                // Velocity is in pixels per second and capped at the system maximum fling speed.
                velocity.computeCurrentVelocity(1000, maxFlingVelocity);
                final int xVelocity = (int) velocity.getXVelocity();

                final float dx = (ev.getX() - initialX);
                final float absDx = Math.abs(dx);
                final float offsetX = absDx / (float) getWidth();
                final boolean isLeft = dx <= 0;

                // A fast fling decides by its direction, a slow drag by how far it went.
                final boolean going;
                if (Math.abs(xVelocity) > flingThreshold) {
                    // Only a fling in the same direction as the drag commits. A fast flick against
                    // the drag snaps back. A slow release commits past 30% of the width: width
                    // 1000 and dx -350 give offset 0.35, so the drag goes on.
                    going = xVelocity * dx > 0;
                } else {
                    going = offsetX > 0.3f;
                }
                final boolean finalGo = going;
                Runnable runnable = finalGo ? new Runnable() {
                    @Override
                    public void run() {
                        // Dragging left brings the right page into the centre, which is why the
                        // left direction pairs with shiftViewsRight.
                        if (isLeft) {
                            shiftViewsRight();
                        } else {
                            shiftViewsLeft();
                        }
                    }
                } : null;

                // The animation starts from the released offset in the same direction, so it
                // continues the drag without a jump.
                animateTo(offsetX, finalGo ? 1.0f : 0.0f, isLeft, runnable);

                resetTouch();

                return false;
            }
        }

        return true;
    }

    private void animateTo(final float start, final float end, final boolean toLeft, final Runnable runnable) {
        final ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    // Every frame repeats the drag's layout path.
                    applyProgress((Float) animation.getAnimatedValue(), toLeft);
                }

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                leftView.setClickable(false);
                centerView.setClickable(false);
                rightView.setClickable(false);
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (runnable != null) {
                    runnable.run();
                }
                // The shift has already reported idle when it ran, and setScrollState ignores
                // repeats, so listeners hear idle only once.
                setScrollState(SCROLL_STATE_IDLE);
                leftView.setClickable(true);
                centerView.setClickable(true);
                rightView.setClickable(true);
                setEnabled(true);
            }
        });

        // Duration is 16/30 of a second for a full travel: 0 to 1 lasts about 533 ms, and 0.35 to
        // 1 about 347 ms.
        final float duration = (float) (Math.abs(end - start) * 16 / 30);
        animator.setDuration((long) (duration * 1000));
        animator.start();
    }

    public void animateToLeft() {
        // The left page is tapped, so it moves to the centre along the rightward path; the right
        // page passes through midPose to the left slot.
        animateTo(0, 1, false, new Runnable() {
            @Override
            public void run() {
                shiftViewsLeft();
            }
        });
    }

    public void animateToRight() {
        animateTo(0, 1, true, new Runnable() {
            @Override
            public void run() {
                shiftViewsRight();
            }
        });
    }

    private void shiftViewsLeft() {
        // The containers rotate roles: old left becomes centre, old centre becomes right, old
        // right becomes left. After a full animation their transforms already equal the new roles'
        // poses at p 0, so nothing jumps. Tags move with the containers, but the holder fields
        // keep the values last set.
        final FrameLayout tmp = leftView;
        leftView = rightView;
        rightView = centerView;
        centerView = tmp;

        bindClickListeners();

        setPageSelected(getCenterViewHolder());
        setScrollState(SCROLL_STATE_IDLE);

    }

    private void shiftViewsRight() {
        final FrameLayout tmp = rightView;
        rightView = leftView;
        leftView = centerView;
        centerView = tmp;

        bindClickListeners();

        setPageSelected(getCenterViewHolder());
        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Only the side pages respond to taps, and the listeners are rebound after each rotation so
     * they follow the new side containers.
     */
    private void bindClickListeners() {
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateToLeft();
            }
        });

        centerView.setOnClickListener(null);

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateToRight();
            }
        });
    }

    private void applyProgress(float p, boolean isLeft) {
        // setScrollState reports dragging only on the first frame of a move.
        setScrollState(SCROLL_STATE_DRAGGING);

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(getCenterViewHolder(), p, isLeft);
        }

        if (isLeft) {
            // bringChildToFront moves a child to the end of the draw order, so the second call
            // wins. The incoming page stays behind the centre page until the halfway point, then
            // rises above it. The page crossing over stays at the back.
            if (p <= 0.5) {
                bringChildToFront(rightView);
                bringChildToFront(centerView);
            } else {
                bringChildToFront(centerView);
                bringChildToFront(rightView);
            }
        } else {
            if (p <= 0.5) {
                bringChildToFront(leftView);
                bringChildToFront(centerView);
            } else {
                bringChildToFront(centerView);
                bringChildToFront(leftView);
            }
        }

        List<PageTransition> transitions = new ArrayList<>();
        if (isLeft) {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            Interpolator acc = PathInterpolatorCompat.create(0.22f, 0.96f, 0.7f, 1f);
            Interpolator dec = PathInterpolatorCompat.create(0.86f, 0.00f, 0.44f, 0.58f);

            // Left: slot 0 travels left→mid→right, slot 1 eases to the left pose, slot 2 curves
            // into the centre. The rightward case mirrors this.
            transitions.add(new PageTransition(0, leftView, new PagePose[]{leftPose, midPose, rightPose}, linearInterpolator));
            transitions.add(new PageTransition(1, centerView, new PagePose[]{centerPose, leftPose}, acc));
            transitions.add(new PageTransition(2, rightView, new PagePose[]{rightPose, centerPose}, dec));
        } else {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            Interpolator acc = PathInterpolatorCompat.create(0.22f, 0.96f, 0.7f, 1f);
            Interpolator dec = PathInterpolatorCompat.create(0.86f, 0.00f, 0.44f, 0.58f);

            transitions.add(new PageTransition(0, leftView, new PagePose[]{leftPose, centerPose}, dec));
            transitions.add(new PageTransition(1, centerView, new PagePose[]{centerPose, rightPose}, acc));
            transitions.add(new PageTransition(2, rightView, new PagePose[]{rightPose, midPose, leftPose}, linearInterpolator));
        }

        for (PageTransition transition : transitions) {
            FrameLayout layout = transition.layout;

            // Pick the pair of poses the progress currently falls between.
            int startIndex;
            // p of 1 would index past the last pose, so it is clamped to the final segment, where
            // the fraction comes out as 1.
            if (p >= 1) {
                startIndex = transition.poses.length - 2;
            } else {
                startIndex = (int) (p * (transition.poses.length - 1));
            }

            PagePose start = transition.poses[startIndex];
            PagePose end = transition.poses[startIndex + 1];

            final float progress1 = startIndex / (transition.poses.length - 1f);
            final float progress2 = (startIndex + 1) / (transition.poses.length - 1f);
            final float p3 = transition.interpolator.getInterpolation(progress1);
            final float p4 = transition.interpolator.getInterpolation(progress2);
            // Maps the curved progress into the chosen segment. With three poses and a linear
            // curve, p 0.3 lies in segment 0 (0 to 0.5), so fraction = 0.3/0.5 = 0.6. With two
            // poses the whole curve shapes the single segment.
            final float fraction = (transition.interpolator.getInterpolation(p) - p3) / (p4 - p3);

            float pivotX = start.pivotX + (end.pivotX - start.pivotX) * fraction;
            float scaleX = start.scaleX + (end.scaleX - start.scaleX) * fraction;
            float scaleY = start.scaleY + (end.scaleY - start.scaleY) * fraction;
            float translationX = start.translationX + (end.translationX - start.translationX) * fraction;
            float rotationY = start.rotationY + (end.rotationY - start.rotationY) * fraction;

            layout.setPivotX(pivotX);
            layout.setScaleX(scaleX);
            layout.setScaleY(scaleY);
            layout.setTranslationX(translationX);
            layout.setRotationY(rotationY);

            Object tag = layout.getTag();
            if (tag instanceof PageViewHolder) {
                ((PageViewHolder) tag).onPageScrolled(transition.index, p, isLeft);
            }
        }

    }

    @Nullable
    public PageViewHolder getCenterViewHolder() {
        // Returns null until holders have been bound.
        Object tag = centerView.getTag();
        if (tag instanceof PageViewHolder) {
            return ((PageViewHolder) tag);
        }
        return null;
    }

    private void setPageSelected(PageViewHolder page) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(page);
        }
    }

    private void setScrollState(int state) {
        if (this.scrollState == state) {
            return;
        }
        this.scrollState = state;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setCenterViewHolder(PageViewHolder centerViewHolder) {
        this.centerViewHolder = centerViewHolder;
        bindViewHolders();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
    }

    public void setLeftViewHolder(PageViewHolder leftViewHolder) {
        this.leftViewHolder = leftViewHolder;
        bindViewHolders();
    }

    public void setRightViewHolder(PageViewHolder rightViewHolder) {
        this.rightViewHolder = rightViewHolder;
        bindViewHolders();
    }

    /**
     * Does nothing until all three holders are set. Each later setter rebuilds every page's
     * content.
     */
    private void bindViewHolders() {
        if (leftViewHolder == null
                || centerViewHolder == null
                || rightViewHolder == null) {
            return;
        }

        leftView.setTag(leftViewHolder);

        leftView.removeAllViews();
        leftView.addView(leftViewHolder.createView(leftView));

        centerView.setTag(centerViewHolder);

        centerView.removeAllViews();
        centerView.addView(centerViewHolder.createView(centerView));

        rightView.setTag(rightViewHolder);

        rightView.removeAllViews();
        rightView.addView(rightViewHolder.createView(rightView));


        bindClickListeners();

        // Puts every page at its first pose. The listener then hears a scroll at 0, a dragging
        // state, the selection and finally idle.
        applyProgress(0, true);
        setPageSelected(getCenterViewHolder());
        setScrollState(SCROLL_STATE_IDLE);
    }

    private static class PageTransition {
        private int index;
        private FrameLayout layout;
        private PagePose[] poses;
        private Interpolator interpolator;

        public PageTransition(int index, FrameLayout layout, PagePose[] poses, Interpolator interpolator) {
            this.index = index;
            this.layout = layout;
            this.poses = poses;
            this.interpolator = interpolator;
        }
    }

    private static class PagePose {
        private final float pivotX;
        private final float scaleX;
        private final float scaleY;
        private final float translationX;
        private final float rotationY;

        public PagePose(float pivotX, float scaleX, float scaleY, float translationX, float rotationY) {
            this.pivotX = pivotX;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.translationX = translationX;
            this.rotationY = rotationY;
        }
    }

    abstract public static class PageViewHolder {

        abstract protected View createView(ViewGroup parent);

        abstract protected void onPageScrolled(int index, float progress, boolean isLeft);
    }


    public static interface OnPageChangeListener {
        void onPageScrolled(PageViewHolder center, float offset, boolean isLeft);

        void onPageSelected(PageViewHolder center);

        void onPageScrollStateChanged(int state);
    }
}
