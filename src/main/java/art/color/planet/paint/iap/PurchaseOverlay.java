/*
 * Shows the same click-blocking spinner as IAPLoadingView over an activity while a
 * BasePurchaseHandler runs a purchase. startPurchase wraps the handler's existing
 * PurchaseFlowListener in one that also drives the spinner, and installs a PurchaseStateListener
 * that toggles the spinner too. The wrapper forwards both flow callbacks to the saved listener, so
 * callers still get every event.
 */
package art.color.planet.paint.iap;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.iap.purchase.BasePurchaseHandler;
import art.color.planet.paint.utils.UiUtils;

public class PurchaseOverlay extends FrameLayout {

    private Activity activity;
    private FrameLayout container;
    private AppCompatImageView loadingIcon;
    private Animation spinAnimation;
    private PurchaseFlowListener listener;

    public PurchaseOverlay(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setVisibility(GONE);
        addView(container);

        FrameLayout loadingContainer = new FrameLayout(activity);
        loadingContainer.setBackgroundResource(R.drawable.round_bg_black);
        container.addView(loadingContainer, new FrameLayout.LayoutParams(UiUtils.dpToPx(60), UiUtils.dpToPx(60), Gravity.CENTER));

        loadingIcon = new AppCompatImageView(activity);
        loadingIcon.setImageResource(R.drawable.save_loading);
        loadingContainer.addView(loadingIcon, new FrameLayout.LayoutParams(UiUtils.dpToPx(28), UiUtils.dpToPx(28), Gravity.CENTER));
        spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.paint_loading);
        spinAnimation.setInterpolator(new LinearInterpolator());

        // Swallows clicks so they don't reach the views underneath
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Private: the spinner changes only through the listeners that startPurchase installs.
     */
    private void hide() {
        container.setVisibility(GONE);
        loadingIcon.clearAnimation();
    }

    private void show() {
        container.setVisibility(VISIBLE);
        loadingIcon.startAnimation(spinAnimation);
    }

    /**
     * The handler's current callback must be read before setCallback replaces it; otherwise the
     * saved listener would be the wrapper itself, and every call would forward to itself.
     */
    public void startPurchase(BasePurchaseHandler handler) {
        setLaunchBillingFlowListener(handler.getCallback());
        handler.setCallback(new PurchaseFlowListener() {
            @Override
            public void onResult(boolean success) {
                // The spinner appears only on a successful result, and every finish hides it
                // whatever the outcome.
                if (success) {
                    show();
                }
                if (listener != null) {
                    listener.onResult(success);
                }
            }

            @Override
            public void onPurchaseFinished(boolean success, boolean isRestore, boolean isUpgradeAccount, int failedReason) {
                hide();
                if (listener != null) {
                    listener.onPurchaseFinished(success, isRestore, isUpgradeAccount, failedReason);
                }
            }

        });
        // A state result hides the spinner, and a cancel shows it.
        handler.setListener(new PurchaseStateListener() {
            @Override
            public void onResult(boolean success) {
                hide();
            }

            @Override
            public void onCancel() {
                show();
            }
        });
        // Runs last so every listener is in place before the handler can report anything.
        handler.startPurchase(activity);
    }

    public void setLaunchBillingFlowListener(PurchaseFlowListener listener) {
        this.listener = listener;
    }
}
