/*
 * Shows and removes paint-screen guide overlays: tip bubbles and a looping finger animation, all
 * added as children of the Activity's view with id root_layout. Each show method creates a bubble
 * through showGuideTip, then positions it with a one-shot pre-draw listener, because the bubble's
 * size is only known after measurement. Removal and isGuideShow search the root for a view whose
 * tag equals the bubble type or the finger tag constant. The singleton holds no state, so every
 * call works off the context or anchor it is given.
 */
package art.color.planet.paint.paint.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import art.color.planet.paint.R;
import art.color.planet.paint.paint.view.TipBubbleView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.Utils;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.framework.GVApplication;

public class GuideManager {

    private static final String TAG_FINGER_VIEW = "TAG_FINGER_VIEW";

    /**
     * Builds an endless 1000 ms pulse from scale 1 up to 1.2 and back. The listener resets scale
     * to 1 on cancel or end, so the view is not left frozen mid-pulse.
     */
    private Animator getChangeColorGuideAnimator(final View v) {
        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f, 1);
        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f, 1);
        animatorX.setRepeatCount(-1);
        animatorY.setRepeatCount(-1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                v.setScaleX(1);
                v.setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setScaleX(1);
                v.setScaleY(1);
            }
        });
        return animatorSet;
    }

    /**
     * The JVM creates the holder class's instance once, on the first call.
     */
    public static GuideManager getInstance() {
        return GuideManager.GuideManagerHolder.INSTANCE;
    }

    /**
     * 获取根布局
     */
    public static View getRootLayout(Context context) {
        // Returns null when no Activity is found for the context; every caller treats null as
        // "nothing to add to or remove from".
        Activity activity = ViewUtils.scanForActivity(context);
        if (activity == null) {
            return null;
        }
        return activity.findViewById(R.id.root_layout);
    }

    /**
     * findViewWithTag matches with equals and returns only the first match, so a duplicate guide
     * with the same tag needs another call to remove it.
     */
    private void removeViewFromRoot(Context context, Object identifier) {
        View rootLayout = getRootLayout(context);
        if (rootLayout == null) {
            return;
        }
        if (rootLayout instanceof ViewGroup) {
            View view = rootLayout.findViewWithTag(identifier);
            if (view != null) {
                ((ViewGroup) rootLayout).removeView(view);
            }
        }
    }

    /**
     * Both margins are offset so the point 20.5% across and 29.4% down the finger image lands on
     * (x, y). For example, with width 100, height 200 and a touch at (500, 800), the margins are
     * 479 and 741.
     */
    private void showFinger(Context context, int x, int y) {
        MyLottieAnimationView animView = new MyLottieAnimationView(context);
        animView.setTag(TAG_FINGER_VIEW);
        animView.setAnimation("paint/finger.json");
        animView.setImageAssetsFolder("paint/finger");
        animView.setRepeatCount(-1);

        int width = GVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.finger_width);
        int height = GVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.finger_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
                height);
        layoutParams.leftMargin = (int) (x - width * 0.205f);
        layoutParams.topMargin = (int) (y - height * 0.294f);
        animView.setLayoutParams(layoutParams);
        View rootLayout = getRootLayout(context);
        if (rootLayout instanceof ViewGroup) {
            ((ViewGroup) rootLayout).addView(animView, 0);
            animView.playAnimation();
        }
    }

    /**
     * The bubble is returned even when no root ViewGroup was found, in which case it is never
     * attached and its pre-draw listener never fires.
     */
    private View showGuideTip(Context context, TipBubbleView.Type type) {
        TipBubbleView tipBubbleView = new TipBubbleView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tipBubbleView.setLayoutParams(layoutParams);
        View rootLayout = getRootLayout(context);
        if (rootLayout instanceof ViewGroup) {
            ((ViewGroup) rootLayout).addView(tipBubbleView, 0);
            tipBubbleView.setVisibility(View.INVISIBLE);
            tipBubbleView.setType(type);
            tipBubbleView.setVisibility(View.VISIBLE);
        }
        return tipBubbleView;
    }

    /**
     * Lookup is by tag equal to the type, so it only finds bubbles whose tag has been set to that
     * type.
     */
    public boolean isGuideShow(Context context, TipBubbleView.Type type) {
        View rootLayout = getRootLayout(context);
        if (rootLayout == null) {
            return false;
        }

        View v = rootLayout.findViewWithTag(type);
        return v != null;
    }

    /**
     * Clears the use-tip bubble and the tap-color bubble with its finger; the click-change-color
     * bubble is left in place.
     */
    public void removeAllGuide(Context context) {
        removeUseTipGuide(context);
        removeTapColorGuide(context);
    }

    public void removeClickChangeColorGuide(Context context) {
        removeViewFromRoot(context, TipBubbleView.Type.BUBBLE_CLICK_CHANGE_COLOR);
    }

    public void removeTapColorGuide(Context context) {
        removeViewFromRoot(context, TipBubbleView.Type.BUBBLE_TAPCOLOR);
        removeViewFromRoot(context, TAG_FINGER_VIEW);
    }

    public void removeUseTipGuide(Context context) {
        removeViewFromRoot(context, TipBubbleView.Type.BUBBLE_USETIP);
    }

    public void showClickChangeColorGuide(View anchor) {
        final int[] downPos = new int[2];
        anchor.getLocationInWindow(downPos);
        final View bubble = showGuideTip(anchor.getContext(), TipBubbleView.Type.BUBBLE_CLICK_CHANGE_COLOR);
        // The listener unregisters itself first so it runs once. Returning false skips this frame,
        // so the bubble is never drawn at its unpositioned spot before the new margins take
        // effect.
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = bubble.getWidth();
                int height = bubble.getHeight();
                // Puts the point 15% in from the bubble's left edge at the anchor's horizontal
                // centre. For example, anchor x 300 and width 100 with bubble width 200 gives 300
                // - 30 + 50 = 320. The bubble's bottom sits 4 dp above the anchor's top.
                int xPos = (int) (downPos[0] - width * 0.15f + anchor.getWidth() / 2);
                int yPos = downPos[1] - height - Utils.pxFromDp(4);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                layoutParams.leftMargin = xPos;
                layoutParams.topMargin = yPos;
                bubble.setLayoutParams(layoutParams);
                return false;
            }
        });
    }

    public void showTapColorGuide(final Context context, final int x, final int y) {
        final View bubble = showGuideTip(context, TipBubbleView.Type.BUBBLE_TAPCOLOR);
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                int width = bubble.getWidth();
                int height = bubble.getHeight();
                // Until the bubble has a real size, the listener stays registered and the frame is
                // skipped, so positioning waits for a later pass.
                if (width <= 0 || height <= 0) {
                    return false;
                }
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                // The touch point falls 33% across the bubble, and the bubble's bottom sits 16 dp
                // above it.
                int xPos = (int) (x - width * 0.33f);
                int yPos = y - height - Utils.pxFromDp(16);

                // Clamps the left edge to [0, phone width - bubble width]. For example, x 50 with
                // bubble width 300 gives 50 - 99 = -49, which becomes 0.
                if (xPos < 0) {
                    xPos = 0;
                } else if (xPos + width > Utils.getPhoneWidth(context)) {
                    xPos = Utils.getPhoneWidth(context) - width;
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                layoutParams.leftMargin = xPos;
                layoutParams.topMargin = yPos;
                bubble.setLayoutParams(layoutParams);
                return false;
            }
        });
        showFinger(context, x, y);
    }

    public View showUseTipGuide(View anchor) {
        final int[] downPos = new int[2];
        anchor.getLocationInWindow(downPos);

        final View bubble = showGuideTip(anchor.getContext(), TipBubbleView.Type.BUBBLE_USETIP);
        bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                float width = bubble.getWidth();
                // Places the point 86% across the bubble a third of the way into the anchor. The
                // top is the anchor's top minus its height plus 6 dp.
                int xPos = (int) (downPos[0] - (width * 0.86) + anchor.getWidth() / 3);
                int yPos = downPos[1] - anchor.getHeight() + Utils.pxFromDp(6);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
                layoutParams.leftMargin = xPos;
                layoutParams.topMargin = yPos;
                bubble.setLayoutParams(layoutParams);
                return false;
            }
        });
        // Returned so the caller can attach a click listener to the bubble.
        return bubble;
    }

    private static class GuideManagerHolder {
        private static final GuideManager INSTANCE = new GuideManager();
    }

}
