/*
 * Builds a click-blocking loading spinner: a hidden full-size container holding a 60dp black
 * rounded box with a 28dp icon in its centre. show() makes the container visible and starts the
 * spin animation, and hide() hides it and clears the animation. Children are built in the
 * constructor, so both methods work right after inflation.
 */
package art.color.planet.paint.iap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

public class IAPLoadingView extends FrameLayout {
    private FrameLayout container;
    private AppCompatImageView loadingIcon;
    private Animation spinAnimation;

    public IAPLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two-argument constructor delegates here with style 0, and both build the children
     * straight away.
     */
    public IAPLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Clearing the animation stops the spin while hidden; show() restarts the same Animation
     * object.
     */
    public void hide() {
        container.setVisibility(GONE);
        loadingIcon.clearAnimation();
    }

    public void initViews() {
        container = new FrameLayout(getContext());
        container.setVisibility(GONE);
        addView(container);

        FrameLayout loadingContainer = new FrameLayout(getContext());
        loadingContainer.setBackgroundResource(R.drawable.round_bg_black);
        container.addView(loadingContainer, new FrameLayout.LayoutParams(UiUtils.dpToPx(60), UiUtils.dpToPx(60), Gravity.CENTER));

        loadingIcon = new AppCompatImageView(getContext());
        loadingIcon.setImageResource(R.drawable.save_loading);
        loadingContainer.addView(loadingIcon, new FrameLayout.LayoutParams(UiUtils.dpToPx(28), UiUtils.dpToPx(28), Gravity.CENTER));
        spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.paint_loading);
        // The linear interpolator keeps the spin speed even across each cycle instead of easing in
        // and out.
        spinAnimation.setInterpolator(new LinearInterpolator());

        // Swallows clicks so they don't reach the views underneath
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void show() {
        container.setVisibility(VISIBLE);
        loadingIcon.startAnimation(spinAnimation);
    }
}
