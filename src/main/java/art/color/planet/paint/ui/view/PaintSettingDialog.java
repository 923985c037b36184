/*
 * Settings panel for the painting screen, built as a full-screen FrameLayout overlay that inflates
 * paint_alert_setting into itself. Callers attach listeners, call show() to animate the panel in
 * and dismiss() to animate it out. On phones the content slides vertically; on tablets a
 * MaterialContainerTransform morphs a caller-supplied view into the panel while an extra shadow
 * view scales with it. The isShowing and transitionFinished flags gate these calls, so show only
 * runs while hidden and an animated dismiss plays once per show. Switch toggles, clicks and
 * background-color swatch picks go to OnPaintSettingChangedListener, and the chosen color pair is
 * persisted through PaintBackgroundHint.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.svg.EventTracker;
import art.color.planet.paint.ui.view.interpolator.BackEaseInInterpolator;
import art.color.planet.paint.ui.view.interpolator.QuartEaseInOutInterpolator;
import art.color.planet.paint.ui.view.interpolator.ExpoEaseOutInterpolator;
import art.color.planet.paint.utils.PaintBackgroundHint;
import art.color.planet.paint.utils.UiUtils;

import com.google.android.material.transition.MaterialContainerTransform;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 涂色游戏设置页面
 */
public class PaintSettingDialog extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    final private View contentView;
    private TextView premiumPriceView;
    private ImageView backIcon;

    /**
     * True from show() until the hide animation ends or a non-animated dismiss runs; show() does
     * nothing while it is set.
     */
    private boolean isShowing;

    private OnPaintSettingChangedListener paintSettingListener;
    public AnimatorCallback animatorCallback;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat changeColorSwitch;

    private FrameLayout highLightArea;
    private ViewStub cardStub;
    private View cardView;
    /**
     * Filled by parseColors() from colorStrings; its index order matches the order of swatch
     * children in highLightArea, which the preset fallback in addColorItems relies on.
     */
    private List<Pair<Integer, Integer>> colorPairs;
    private final List<String> colorStrings = PaintBackgroundHint.presetColorPairs();
    private View shadowView;
    private int highLightWidth;

    private static final int itemRadius = UiUtils.dpToPx(30);
    /**
     * Static but reassigned by every constructor call, so all instances share the values from the
     * most recent construction; read by addColorItems when building swatches.
     */
    private static int unitWidth;
    private static int itemSize;
    private String premiumPrice;

    /**
     * Set false by show() and back to true by dismiss(). An animated dismiss only plays while it
     * is false, so a second animated dismiss during the hide animation does nothing.
     */
    private boolean transitionFinished = true;

    public PaintSettingDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        unitWidth = UiUtils.dpToPx(7.6f);
        itemSize = UiUtils.dpToPx(38.5f);

        // Tablets get an animated shadow view instead of a plain mask background.
        if (!UiUtils.isTablet(context)) {
            setBackgroundResource(R.color.dialog_mask_background);
        } else {
            addShadowView(context);
        }

        LayoutInflater.from(context).inflate(R.layout.paint_alert_setting, this, true);
        contentView = findViewById(R.id.content);
        backIcon = findViewById(R.id.iv_back);
        vibrateSwitch = findViewById(R.id.switchVibrate);
        changeColorSwitch = findViewById(R.id.switchChangeColor);
        highLightArea = findViewById(R.id.high_light_area);
        cardStub = findViewById(R.id.card_stub);
        colorPairs = new ArrayList<>();
        parseColors();

        findViewById(R.id.iv_back).setOnClickListener(this);
        // Clicks on the overlay outside the panel reach onClick through this listener and report a
        // close; the content's own listener keeps taps inside the panel from doing so.
        setOnClickListener(this);
        findViewById(R.id.content).setOnClickListener(this);

        // The swatch grid needs the area laid out. The listener waits for the first layout pass
        // with a nonzero width, builds the swatches once and then removes itself, so later layout
        // passes do not add duplicates.
        highLightArea.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // gets executed when the layout is created
                        highLightWidth = highLightArea.getWidth();

                        if (0 != highLightWidth) {
                            addColorItems();
                            highLightArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

        vibrateSwitch.setOnCheckedChangeListener(this);
        changeColorSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Moves the panel by a distance that takes it fully off screen. Example: screen height 2000
     * and panel height 1200 give a centered top of 400 and a distance of 2000 - 400 = 1600.
     * Showing starts at -1600, with the bottom edge at 0, and ends at 0; hiding goes from 0 to
     * 1600, putting the top edge at the screen bottom.
     */
    private void animateContent(final boolean isShow) {
        if (contentView == null) {
            return;
        }

        int height = UiUtils.getScreenHeight(getContext()) - (UiUtils.getScreenHeight(getContext()) - contentView.getMeasuredHeight()) / 2;

        contentView.setTranslationY(isShow ? -height : 0);

        // Overshoot on the way in, back-ease on the way out, 400 ms either way. Only the hide's
        // end clears isShowing and notifies animatorCallback.
        contentView.animate().translationYBy(height).setInterpolator(isShow ? new OvershootInterpolator() : new BackEaseInInterpolator()).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    isShowing = false;
                    if (animatorCallback != null) {
                        animatorCallback.onAnimatorEnd();
                    }
                }
            }
        }).start();


    }

    /**
     * The shadow is added before the layout is inflated, so it sits beneath the panel. It stays
     * GONE until animateShadow runs, and addColorItems sets its size and pivot.
     */
    private void addShadowView(Context context) {
        shadowView = new View(context);
        shadowView.setBackgroundResource(R.drawable.alert_shadow);
        addView(shadowView);
        shadowView.setVisibility(GONE);
    }

    /**
     * Inflates the premium card from its stub on first use only; later calls do nothing, so
     * premiumPriceView is non-null after any call.
     */
    private void inflateCardView() {
        if (cardView == null) {
            cardView = cardStub.inflate();
            cardView.setOnClickListener(this);
            premiumPriceView = cardView.findViewById(R.id.premium_price);

            ((TextView) findViewById(R.id.tv_no_ad)).setText(String.format("· %s\n· %s",
                    getResources().getString(R.string.gvessel_me_card_premium_no_ads),
                    getResources().getString(R.string.gvessel_me_card_premium_unlimited_hints)));
        }
    }

    /**
     * Places one ColorSwatchView per parsed pair in a six-column grid, using absolute margins
     * inside highLightArea. Example on a phone: index 7 lands at column 1, row 1, so both margins
     * are itemSize + spacing, i.e. 38.5 + 6 = 44.5 dp. The swatch matching the stored pair is
     * marked selected and saved again. If none matches, the swatch at
     * PaintBackgroundHint.presetIndex() is marked instead, without saving.
     */
    private void addColorItems() {
        // convert xml width to px
        int spacing = UiUtils.dpToPx(UiUtils.isTablet(getContext()) ? 9 : 6);
        boolean hasSelect = false;
        for (int i = 0; i < colorPairs.size(); i++) {
            int c = i % 6;
            int r = i / 6;
            int left = c * (itemSize + spacing);
            int top = r * (itemSize + spacing);
            final int firstColor = colorPairs.get(i).first;
            final int secondColor = colorPairs.get(i).second;
            final ColorSwatchView swatch = new ColorSwatchView(getContext());
            swatch.setRadius(itemRadius);
            swatch.setUnitWidth(unitWidth);
            swatch.setColors(firstColor, secondColor);

            if (firstColor == PaintBackgroundHint.getFirstColor() && secondColor == PaintBackgroundHint.getSecondColor()) {
                swatch.setIsShowSelected(true);
                PaintBackgroundHint.saveColors(firstColor, secondColor);
                hasSelect = true;
            }
            highLightArea.addView(swatch);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) swatch.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            params.setMargins(left, top, 0, 0);
            swatch.setLayoutParams(params);

            // Selection is exclusive: the handler clears every selected child before marking this
            // swatch, then persists its pair, logs the change and notifies the listener. Every
            // child of highLightArea must be a ColorSwatchView for the cast to hold.
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < highLightArea.getChildCount(); i++) {
                        ColorSwatchView child = (ColorSwatchView) highLightArea.getChildAt(i);
                        if (child.isShowSelected()) {
                            child.setIsShowSelected(false);
                            child.invalidate();
                        }
                    }
                    swatch.setIsShowSelected(true);
                    swatch.invalidate();
                    PaintBackgroundHint.saveColors(firstColor, secondColor);

                    EventTracker.trackBackgroundColorChanged();

                    if (paintSettingListener != null) {
                        paintSettingListener.onColorSelected();
                    }
                }
            });
        }

        if (!hasSelect) {
            // presetIndex() must fall within the number of swatches just added, or getChildAt
            // returns null.
            ColorSwatchView swatch = (ColorSwatchView) highLightArea.getChildAt(PaintBackgroundHint.presetIndex());
            swatch.setIsShowSelected(true);
            swatch.invalidate();
        }

        // Runs here because contentView's measured height is known once layout has happened. The
        // shadow is 454 dp wide and 90 dp taller than the panel, shifted up and to the right, with
        // its pivot 60 dp in from the top-right, so scaling grows from that corner.
        if (UiUtils.isTablet(getContext())) {
            LayoutParams lp = new LayoutParams(UiUtils.dpToPx(454), contentView.getMeasuredHeight() + UiUtils.dpToPx(90));
            lp.gravity = Gravity.END | Gravity.TOP;
            shadowView.setLayoutParams(lp);
            shadowView.setTranslationY(-UiUtils.dpToPx(29));
            shadowView.setTranslationX(UiUtils.dpToPx(45));
            shadowView.setPivotX(lp.width - UiUtils.dpToPx(60));
            shadowView.setPivotY(UiUtils.dpToPx(60));
        }
    }

    /**
     * Each preset string holds two colors separated by a comma. An entry with no second part
     * throws ArrayIndexOutOfBoundsException and is skipped; other parse errors are not caught
     * here.
     */
    private void parseColors() {
        for (String s : colorStrings) {
            try {
                colorPairs.add(new Pair<>(Color.parseColor(s.split(",")[0]),
                        Color.parseColor(s.split(",")[1])));
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades and scales the shadow together between 0 and 1, taking 400 ms in and 300 ms out. It is
     * made visible at the start and set GONE after a hide.
     */
    private void animateShadow(final boolean isShow) {
        float from = isShow ? 0 : 1;
        float to = isShow ? 1 : 0;
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", from, to);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", from, to);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", from, to);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(shadowView,
                alpha, scaleX, scaleY);
        animator.setDuration(isShow ? 400 : 300);
        animator.setInterpolator(isShow ? new ExpoEaseOutInterpolator() : new QuartEaseInOutInterpolator());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                shadowView.setVisibility(isShow ? VISIBLE : GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                shadowView.setVisibility(VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Morphs between start and the panel with a container transform: for show, start becomes the
     * panel; for hide, the reverse. beginDelayedTransition registers the transform and the
     * visibility swap that follows triggers it, so these two steps must stay in this order. The
     * back icon animates alongside.
     */
    private void runContainerTransform(View start, ViewGroup viewGroup, final boolean isShow) {
        MaterialContainerTransform transform = new MaterialContainerTransform();
        if (isShow) {
            transform.setStartView(start);
            transform.setEndView(contentView);
            animateBackIcon(isShow);
        } else {
            transform.setStartView(contentView);
            transform.setEndView(start);
            animateBackIcon(isShow);
        }
        // Only the end view is targeted, and that is always the view being made visible.
        transform.addTarget(transform.getEndView());
        transform.setDuration(400);
        transform.setInterpolator(isShow ? new ExpoEaseOutInterpolator() : new QuartEaseInOutInterpolator());
        transform.setScrimColor(Color.TRANSPARENT);

        transform.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);
                if (!isShow) {
                    isShowing = false;
                    if (animatorCallback != null) {
                        animatorCallback.onAnimatorEnd();
                    }
                }
            }

            // The shadow is animated together with the transform, and only on tablets,
            // where shadowView exists.
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                super.onTransitionStart(transition);
                if (UiUtils.isTablet(getContext())) {
                    animateShadow(isShow);
                }
            }
        });

        TransitionManager.beginDelayedTransition(viewGroup, transform);
        if (isShow) {
            start.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
            start.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only while showing. With animation, the hide plays only if no dismiss has run since the
     * last show, and isShowing and the callback are handled when that animation ends. Without
     * animation, both happen at once. In every showing case transitionFinished becomes true.
     */
    public void dismiss(final View start, final ViewGroup viewGroup, boolean isAnimation) {
        if (isShowing) {
            if (isAnimation) {
                if (!transitionFinished) {
                    if (UiUtils.isTablet(getContext())) {
                        runContainerTransform(start, viewGroup, false);
                    } else {
                        animateContent(false);
                    }
                }
            } else {
                // Without animation the state clears at once. On tablets the start view is
                // shown again because the container transform hid it.
                isShowing = false;

                if (animatorCallback != null) {
                    animatorCallback.onAnimatorEnd();
                }
                if (UiUtils.isTablet(getContext())) {
                    start.setVisibility(VISIBLE);
                }
            }
            transitionFinished = true;
        }

    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no listener the switch still changes state, but the change is not reported.
        if (paintSettingListener == null) return;
        if (buttonView.getId() == R.id.switchVibrate) {
            paintSettingListener.onVibrateToggled(isChecked);
        } else if (buttonView.getId() == R.id.switchChangeColor) {
            paintSettingListener.onChangeColorToggled(isChecked);
        }
    }

    /**
     * Routes clicks: the premium card reports onPremiumCardClick, the back icon and anything else,
     * such as the overlay background, report onClose, and the content panel is swallowed. The
     * panel never hides itself here; it only reports.
     */
    @Override
    public void onClick(View v) {
        if (paintSettingListener == null) return;
        if (v.getId() == R.id.card_stub) {
            paintSettingListener.onPremiumCardClick();
        } else if (v.getId() == R.id.iv_back) {
            paintSettingListener.onClose();
        } else if (v.getId() == R.id.content) {
        } else {
            paintSettingListener.onClose();
        }

    }

    /**
     * The dialog is marked as showing before it animates, so a second show() during the animation
     * is ignored. On tablets the panel is hidden first so the container transform can reveal it
     * from root.
     */
    public void show(View root, ViewGroup viewGroup) {
        if (!isShowing) {
            isShowing = true;
            transitionFinished = false;
            setVisibility(VISIBLE);

            if (UiUtils.isTablet(getContext())) {
                contentView.setVisibility(GONE);
                runContainerTransform(root, viewGroup, true);
            } else {
                animateContent(true);
            }
        }
    }

    /**
     * The card appears only once a price is set; with no price it stays hidden even when
     * requested.
     */
    public void setCardVisible(boolean showCard) {
        if (showCard) {
            if (TextUtils.isEmpty(premiumPrice)) {
                if (cardView != null) {
                    cardView.setVisibility(GONE);
                }
            } else {
                inflateCardView();
                cardView.setVisibility(VISIBLE);
            }
        } else {
            if (cardView != null) {
                cardView.setVisibility(GONE);
            }
        }
    }

    /**
     * Rotates the back icon from -90 to 0 degrees while fading it in. Backward, reverse() plays
     * the same animator from its end, rotating back to -90 and fading out.
     */
    public void animateBackIcon(boolean isForward) {
        PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat("rotation", -90, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.f, 1.f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(backIcon, rotate, alpha);
        animator.setInterpolator(isForward ? new ExpoEaseOutInterpolator() : new QuartEaseInOutInterpolator());
        animator.setDuration(400);

        if (!isForward) {
            animator.reverse();
        } else {
            animator.start();
        }
    }

    /**
     * setChecked fires onCheckedChanged when the state actually changes, so a listener attached
     * beforehand is notified of this change.
     */
    public void setAutoSelectColorState(boolean autoSelectColor) {
        if (changeColorSwitch != null) {
            changeColorSwitch.setChecked(autoSelectColor);
        }
    }

    public void setOnAnimatorCallback(AnimatorCallback animatorCallback) {
        this.animatorCallback = animatorCallback;
    }

    public void setOnPaintSettingChangedListener(OnPaintSettingChangedListener listener) {
        paintSettingListener = listener;
    }

    /**
     * Stores the price that setCardVisible reads later. If the card already exists, an empty price
     * hides it and returns. In every other case the card is inflated if needed, given the price
     * text and shown.
     */
    public void setPremiumPrice(String price) {
        premiumPrice = price;
        Timber.d(price);
        if (TextUtils.isEmpty(price)) {
            if (cardView != null) {
                cardView.setVisibility(GONE);
                return;
            }
        }

        if (cardView == null) {
            inflateCardView();
        } else {
            cardView.setVisibility(VISIBLE);
        }

        premiumPriceView.setText(price);
        cardView.setVisibility(VISIBLE);
    }

    public void setVibrateSettingState(boolean isChecked) {
        if (vibrateSwitch != null) {
            vibrateSwitch.setChecked(isChecked);
        }
    }

    public interface OnPaintSettingChangedListener {
        void onVibrateToggled(boolean isChecked);

        void onChangeColorToggled(boolean isChecked);

        void onPremiumCardClick();

        void onClose();

        void onColorSelected();
    }

    /**
     * Fired once the panel has finished hiding, either at the end of the hide animation or at once
     * for a non-animated dismiss.
     */
    public interface AnimatorCallback {
        void onAnimatorEnd();
    }

}
