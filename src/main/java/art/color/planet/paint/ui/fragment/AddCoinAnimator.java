/*
 * Plays one flying-coin effect on the Me screen when posted to a view's queue. run builds a 40dp
 * Lottie view and attaches two listeners. The update listener fades and moves the view using the
 * start points and distances kept here. The end listener takes the view back out of the fragment's
 * overlay layout. The listeners read these fields on every frame, so they are fixed at
 * construction.
 */
package art.color.planet.paint.ui.fragment;

import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;

class AddCoinAnimator implements Runnable {
final MeFragment fragment;
final int startX;
final int distanceX;
final DecelerateInterpolator xInterpolator;
final int startY;
final int distanceY;
final OvershootInterpolator yInterpolator;

AddCoinAnimator(MeFragment meFragment, int startX, int distanceX, DecelerateInterpolator decelerateInterpolator, int startY, int distanceY, OvershootInterpolator overshootInterpolator) {
    this.fragment = meFragment;
    this.startX = startX;
    this.distanceX = distanceX;
    xInterpolator = decelerateInterpolator;
    this.startY = startY;
    this.distanceY = distanceY;
    yInterpolator = overshootInterpolator;
}

@Override
public void run() {
    MyLottieAnimationView animationView = new MyLottieAnimationView(fragment.getContext());
    animationView.setImageAssetsFolder("my_photo/add_coin");
    animationView.setAnimation("my_photo/add_coin.json");
    animationView.setScaleType(ImageView.ScaleType.FIT_START);
    animationView.addAnimatorUpdateListener(new AddCoinUpdateListener(this, animationView));
    animationView.addAnimatorListener(new AddCoinEndListener(this, animationView));
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(40), UiUtils.dpToPx(40));
    // Top-start gravity keeps the view's layout position at the overlay's corner, so the
    // translations set each frame act as offsets from that corner.
    layoutParams.gravity = Gravity.START | Gravity.TOP;
    animationView.setLayoutParams(layoutParams);
    fragment.addCoinAnimationLayout.addView(animationView);
    animationView.playAnimation();
}
}
