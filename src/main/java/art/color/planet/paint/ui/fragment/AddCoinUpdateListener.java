/*
 * Moves and fades one coin view on each animation frame, using the animator's fraction.
 */
package art.color.planet.paint.ui.fragment;

import android.animation.ValueAnimator;

import art.color.planet.paint.ui.view.MyLottieAnimationView;

class AddCoinUpdateListener implements ValueAnimator.AnimatorUpdateListener {
final MyLottieAnimationView animationView;
final AddCoinAnimator coinAnimator;

AddCoinUpdateListener(AddCoinAnimator addCoinAnimator, MyLottieAnimationView myLottieAnimationView) {
    this.coinAnimator = addCoinAnimator;
    this.animationView = myLottieAnimationView;
}

@Override
public void onAnimationUpdate(ValueAnimator animation) {
    if (animation.getAnimatedValue() != null) {
        float v = (float) animation.getAnimatedValue();
        // Alpha is twice the fraction, capped at 1: at 0.25 it is 0.5, and from halfway on the
        // coin is fully opaque.
        float alpha = v * 2f;
        this.animationView.setAlpha(alpha >= 1f ? 1f : alpha);
        // At fraction 0 the view sits at start plus distance and at 1 at start; the overshoot
        // curve on Y briefly passes 1, carrying the coin past startY before it settles.
        this.animationView.setTranslationX(this.coinAnimator.startX + this.coinAnimator.distanceX * (1f - this.coinAnimator.xInterpolator.getInterpolation(v)));
        this.animationView.setTranslationY(this.coinAnimator.startY + this.coinAnimator.distanceY * (1f - this.coinAnimator.yInterpolator.getInterpolation(v)));
    }
}
}
