/*
 * Takes a finished coin view back out of the fragment's overlay layout when its animator ends, so
 * repeated coin effects do not pile up views.
 */
package art.color.planet.paint.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import art.color.planet.paint.ui.view.MyLottieAnimationView;

class AddCoinEndListener extends AnimatorListenerAdapter {
final MyLottieAnimationView view;
final AddCoinAnimator coinAnimator;

AddCoinEndListener(AddCoinAnimator addCoinAnimator, MyLottieAnimationView myLottieAnimationView) {
    this.coinAnimator = addCoinAnimator;
    this.view = myLottieAnimationView;
}

@Override
public void onAnimationEnd(Animator animation) {
    // The layout field is only assigned in onViewCreated, hence the null check.
    if (this.coinAnimator.fragment.addCoinAnimationLayout != null) {
        this.coinAnimator.fragment.addCoinAnimationLayout.removeView(this.view);
    }
}
}
