/*
 * Shows and removes hint bubbles and a looping finger animation as children of the activity view
 * with id root_layout, through one shared instance. Each show method builds a BubbleView, inserts
 * it at index 0 of that root and registers a pre-draw listener. The listener places the bubble,
 * because its width and height are known only after it has been measured. Placement sets
 * FrameLayout margins relative to an anchor view or a touch point. Hide methods look up a view by
 * tag in the root and remove it, so each kind of hint is found again by its BubbleType or by the
 * finger tag.
 */
package art.color.planet.paint.hint;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.calvara.app.core.AppContext;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.view.BubbleView;
import art.color.planet.paint.paint.view.BubbleView.BubbleType;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.ViewUtils;

public class HintBubbles {

    /**
     * Tag set on the finger animation so hideTapColorBubble can find and remove it together with
     * the tap-color bubble.
     */
    private final static String TAG_FINGER_VIEW = "TAG_FINGER_VIEW";

    /**
     * The holder class is loaded on the first call, and the JVM runs its static initializer once
     * and thread-safely, so every caller shares one instance.
     */
    public static HintBubbles getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final HintBubbles INSTANCE = new HintBubbles();
    }

    /**
     * Returns null when the context does not lead to an Activity, or when that activity's layout
     * has no root_layout view.
     */
    public static View getRootView(Context context) {
        Activity activity = ViewUtils.findActivity(context);

        return activity == null ? null : activity.findViewById(R.id.root_layout);
    }

    /**
     * findViewWithTag compares tags with equals and also checks the root itself, so the result is
     * true if any view in the tree carries this tag.
     */
    public boolean hasBubble(Context context, BubbleType tag) {
        View rootView = getRootView(context);

        return rootView != null && rootView.findViewWithTag(tag) != null;
    }

    /**
     * The click-change-color bubble is not removed here; it is removed only by
     * hideClickChangeColorBubble.
     */
    public void hideAllBubbles(Context context) {
        hideUseTipBubble(context);
        hideTapColorBubble(context);
    }

    public void hideClickChangeColorBubble(Context context) {
        removeBubbleByTag(context, BubbleView.BubbleType.BUBBLE_CLICK_CHANGE_COLOR);
    }

    public void hideTapColorBubble(Context context) {
        removeBubbleByTag(context, BubbleType.BUBBLE_TAPCOLOR);
        // The finger hint is added next to the tap-color bubble, so both are removed together.
        removeBubbleByTag(context, TAG_FINGER_VIEW);
    }

    public void hideUseTipBubble(Context context) {
        removeBubbleByTag(context, BubbleType.BUBBLE_USETIP);
    }

    public void showClickChangeColorBubble(View anchor2) {
        final View anchor = anchor2;
        final int[] location = new int[2];
        // The anchor position is read once, in window coordinates, before the bubble is laid out;
        // if the anchor moves before the pre-draw callback runs, the old position is used.
        anchor.getLocationInWindow(location);

        final View bubble = createBubble(anchor.getContext(), BubbleType.BUBBLE_CLICK_CHANGE_COLOR);

        // Position the bubble above the anchor once its size is known
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener at once makes the positioning run on the first pre-draw
                // only; returning false cancels that draw, so the bubble is not shown at its
                // unplaced spot.
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);

                int bubbleWidth = bubble.getWidth();
                int bubbleHeight = bubble.getHeight();

                // Puts the anchor's horizontal centre 15% of the way into the bubble, e.g. anchor
                // x=100, width 40, bubble width 200 gives 100 - 30 + 20 = 90.
                int leftMargin = (int) (location[0] - bubbleWidth * 0.15f + anchor.getWidth() / 2);
                // The bubble's bottom edge ends 4dp above the anchor's top edge.
                int topMargin = (location[1] - bubbleHeight - UiUtils.dpToPx(4.0f));

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                lp.leftMargin = leftMargin ;
                lp.topMargin = topMargin;
                bubble.setLayoutParams(lp);

                return false;
            }
        });
    }

    public void showTapColorBubble(Context context, int x, int y) {
        final int _x = x, _y = y;
        final Context _context = context;
        final View bubble = createBubble(context, BubbleType.BUBBLE_TAPCOLOR);

        // Wait until the bubble has been measured, then keep it inside the screen width
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int bubbleWidth = bubble.getWidth();
                int bubbleHeight = bubble.getHeight();

                // This listener, unlike the others, stays registered until the bubble has a
                // nonzero size, and it cancels every draw until then.
                if(bubbleWidth > 0 && bubbleHeight > 0) {
                    bubble.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Puts the touch x one third into the bubble, then clamps to the screen, e.g.
                    // x=50, width 300 gives 50 - 99 = -49, which becomes 0.
                    int leftMargin = (int) (_x - bubbleWidth * 0.33f);
                    // Only the left edge is clamped; near the top of the screen the top margin can
                    // become negative.
                    int topMargin = _y - bubbleHeight - UiUtils.dpToPx(16.0f);

                    if (leftMargin < 0) {
                        leftMargin = 0;
                    } else if (leftMargin + bubbleWidth > UiUtils.getScreenWidth(_context)) {
                        leftMargin = UiUtils.getScreenWidth(_context) - bubbleWidth;
                    }

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                    lp.leftMargin = leftMargin;
                    lp.topMargin = topMargin;
                    bubble.setLayoutParams(lp);

                }

                return false;
            }
        });

        // The finger is also inserted at index 0 after the bubble, which pushes the bubble to
        // index 1, so the bubble draws above the finger.
        showFingerHint(context, x, y);
    }

    /**
     * Returns the bubble so the caller can attach a click listener; it is returned even when no
     * root was found and it was never added.
     */
    public View showUseTipBubble(View anchor2) {

        final View anchor = anchor2;
        final int[] location = new int[2];
        anchor.getLocationInWindow(location);

        final View bubble = createBubble(anchor.getContext(), BubbleType.BUBBLE_USETIP);

        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);

                float bubbleWidth = bubble.getWidth();

                // Most of the bubble lies left of the anchor, e.g. anchor x=600, width 90, bubble
                // width 200 gives 600 - 172 + 30 = 458.
                int leftMargin = (int) (location[0] - (bubbleWidth * 0.86) + anchor.getWidth()/3);
                // The top is set one anchor-height above the anchor's top, plus 6dp; the bubble's
                // own height is not used.
                int topMargin = (location[1] - anchor.getHeight()) + UiUtils.dpToPx(6.0f);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                lp.leftMargin = leftMargin;
                lp.topMargin = topMargin;
                bubble.setLayoutParams(lp);

                return false;
            }
        });

        return bubble;
    }

    private void removeBubbleByTag(Context context, Object tag) {
        View rootView = getRootView(context);

        if(rootView == null || !(rootView instanceof ViewGroup)) {
            return;
        }

        // Only the first view with this tag is removed per call.
        View prevHatchTipView = rootView.findViewWithTag(tag);
        if(prevHatchTipView != null) {
            ((ViewGroup) rootView).removeView(prevHatchTipView);
        }
    }

    /**
     * The animation repeats until the view is removed by TAG_FINGER_VIEW.
     */
    private void showFingerHint(Context context, int x, int y) {
        MyLottieAnimationView lottieView = new MyLottieAnimationView(context);
        lottieView.setTag(TAG_FINGER_VIEW);
        lottieView.setAnimation("paint/finger.json");
        lottieView.setImageAssetsFolder("paint/finger");
        lottieView.setRepeatCount(ValueAnimator.INFINITE);

        int width = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.finger_width);
        int height = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.finger_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // Offsets the view so the point 20.5% across and 29.4% down lands on the touch point, e.g.
        // width 100 gives left = x - 20.
        lp.leftMargin = (int) (x - width * 0.205f);
        lp.topMargin = (int) (y - height * 0.294f);

        lottieView.setLayoutParams(lp);

        View rootView = getRootView(context);
        // When there is no root view group, the finger view is never added and its animation never
        // starts.
        if(rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(lottieView, 0);
            lottieView.playAnimation();
        }
    }

    /**
     * Returns the new bubble whether or not it could be attached to the root.
     */
    private View createBubble(Context context, BubbleType bubbleType) {

        BubbleView bubbleView = new BubbleView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleView.setLayoutParams(lp);

        View rootView = getRootView(context);
        if(rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(bubbleView, 0);

            bubbleView.setVisibility(View.INVISIBLE);
            bubbleView.setType(bubbleType);
            bubbleView.setVisibility(View.VISIBLE);
        }

        return bubbleView;
    }

}
