/*
 * Binds one palette color cell in a RecyclerView and runs its animations. bindData first stops any
 * pulse, scale or Lottie animation the reused holder was still playing and resets scales and
 * translation. It then sets the brush fill, number text and finish icon from the ColorItem and
 * branches on item.state. State 3 starts a finish sequence: a set of scale steps (one version for
 * tablets, another for phones), then a Lottie star added to lottieAnimationViewContainer, after
 * which OnFinishAnimationListener.onFinished reports the item. The fields finishAnimatorSet and
 * lottieAnimationView hold whatever is still playing so the next bind can cancel it, and their
 * listeners clear them when playback stops.
 */
package art.color.planet.paint.paint.colors;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.view.BrushView;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.VibrationHelper;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    private final FrameLayout colorLayout;
    private final BrushView brushView;
    private final AppCompatImageView finishView;
    private final AppCompatTextView numberTextView;
    private final FrameLayout lottieAnimationViewContainer;

    /**
     * Scale phase of the finish sequence that is running now. Its end listener sets it back to
     * null, so a non-null value means the phase is still active.
     */
    private AnimatorSet finishAnimatorSet;
    // The select pulse started on a bind in state 1, cancelled on the next bind.
    private AnimatorSet selectAnimatorSet;
    /**
     * Replaced on every bind and read later by the animation listeners, so a sequence started for
     * an earlier bind reports to the most recently supplied listener.
     */
    private OnFinishAnimationListener finishListener;

    // 持有当前正在播放 finish 动画的 LottieAnimationView
    private MyLottieAnimationView lottieAnimationView;

    ColorViewHolder(@NonNull View itemView) {
        super(itemView);
        colorLayout = itemView.findViewById(R.id.color_layout);
        brushView = itemView.findViewById(R.id.view_color_paint);
        finishView = itemView.findViewById(R.id.imageview_finish);
        numberTextView = itemView.findViewById(R.id.color_number_text);
        // Fake bold draws the digits thicker through the paint itself, without needing a bold
        // typeface.
        numberTextView.getPaint().setFakeBoldText(true);
        lottieAnimationViewContainer = itemView.findViewById(R.id.lottie_animation_view_container);
    }

    void bindData(@NonNull final ColorItem item,
                  final int position,
                  boolean isSelected,
                  OnItemClickListener onItemClickListener,
                  OnFinishAnimationListener onFinishAnimationListener,
                  OnColorDeselectListener onColorDeselectListener, ColorPaletteController.OnColorChangedListener onColorChangedListener) {
        finishListener = onFinishAnimationListener;
        // Rebuilt on each bind so the click reports the item shown now, not the one from a
        // position this holder showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
        // The brush reports the end of its selected animation. The deselect callback fires only
        // when the brush says it is not empty.
        brushView.setOnSelectedAnimationEndListener(new BrushView.OnSelectedAnimationEndListener() {
            @Override
            public void onAnimationEnd(boolean isEmpty) {
                if (!isEmpty && onColorDeselectListener != null) {
                    onColorDeselectListener.onDeselected(item);
                }
            }
        });
        // Holders are reused for other positions, so animations from the previous bind are stopped
        // here. Cancelling the finish set runs its cancel and end listeners, which can report
        // onFinished for the item bound before.
        if (finishAnimatorSet != null) {
            finishAnimatorSet.cancel();
        }
        // Cancelling the star runs its listeners, which empty the container, report onFinished and
        // null the field. It comes after the set is cancelled because the phone set's cancel
        // listener only reports when this field is still null.
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (selectAnimatorSet != null) {
            selectAnimatorSet.cancel();
            selectAnimatorSet = null;
        }
        // Undoes the scale and upward shift that the phone finish sequence leaves on the layout,
        // since a cancelled animator stops wherever it was.
        colorLayout.setScaleX(1);
        colorLayout.setScaleY(1);
        colorLayout.setTranslationY(0);
        // Both fractions are relative to item.total: progress 30, count 20 and total 40 give 0.75
        // and 0.5. Because this is float division, a total of 0 yields NaN or infinity instead of
        // an exception.
        final float currentFull = item.progress;
        final int total = item.total;
        final float currentRight = item.count / (float) total;
        brushView.setBrushColor(item.color, currentFull / total, currentRight);
        brushView.setVisibility(View.VISIBLE);
        brushView.setScaleX(1);
        brushView.setScaleY(1);
        numberTextView.setText(item.text);
        // The number is black on colors with luminance of at least 170 and white on darker ones.
        // The finish icon below switches to its dark variant at the higher threshold of 220.
        numberTextView.setTextColor(UiUtils.luminance(item.color) >= 170 ? Color.BLACK : Color.WHITE);
        numberTextView.setVisibility(item.numberVisible ? View.VISIBLE : View.GONE);
        numberTextView.setScaleX(1);
        numberTextView.setScaleY(1);
        finishView.setImageResource(UiUtils.luminance(item.color) >= 220 ? R.drawable.paint_cell_color_finish_dark : R.drawable.paint_cell_color_finish);
        finishView.setVisibility(View.VISIBLE);

        // Each branch hides what it doesn't need after the defaults above. Every state except 4
        // hides the finish icon, while state 4 hides the number instead.
        if (item.state == 2) {
            finishView.setVisibility(View.GONE);
            brushView.select();
            // consumeSweep runs after the sweep starts, so a later rebind of the same item does
            // not replay it.
            if (item.shouldAnimateSweep()) {
                brushView.animateSweep();
                item.consumeSweep();
            }
        } else if (item.state == 1) {
            finishView.setVisibility(View.GONE);
            // The brush's own select animator is played together with the scale pulse below.
            ValueAnimator selectAnimator = brushView.startSelectAnimation();
            // The pulse goes 1 → 0.8 → 1 over 250 ms and applies to both the brush and the number.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.8f, 1);
            scaleAnimator.setDuration(250);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    brushView.setScaleX(value);
                    brushView.setScaleY(value);
                    numberTextView.setScaleX(value);
                    numberTextView.setScaleY(value);
                }
            });

            AnimatorSet animatorSet = selectAnimatorSet = new AnimatorSet();
            animatorSet.playTogether(selectAnimator, scaleAnimator);
            animatorSet.start();

            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(item.color);
            }
        } else if (item.state == 4) {
            numberTextView.setVisibility(View.GONE);
            brushView.deselect();
        } else if (item.state == 3) {
            finishView.setVisibility(View.GONE);
            // Here the sweep flag is consumed without animating: the fractions are set straight to
            // 1 and 1 before select.
            if (item.shouldAnimateSweep()) {
                item.consumeSweep();
                brushView.setSweepFractions(1, 1);
            }
            brushView.select();
            // Tablets get the pad sequence, which scales the brush and number separately. Phones
            // scale the whole colorLayout.
            if (UiUtils.isTablet(itemView.getContext())) {
                showFinishAnimationPad(item, item.color);
            } else {
                showFinishAnimationPhone(item, item.color);
            }
        } else {
            finishView.setVisibility(View.GONE);
            brushView.deselect();
        }
    }

    /**
     * Gives a darkened tint for very light colors by scaling each channel by 194/255 with integer
     * truncation, so rgb(250, 240, 230) becomes rgb(190, 182, 174). Below luminance 220 it returns
     * -1, which as an ARGB int is opaque white.
     */
    @ColorInt
    private int getRightColor(@ColorInt int color) {
        if (UiUtils.luminance(color) >= 220) {
            return Color.rgb(Color.red(color) * 194 / 255, Color.green(color) * 194 / 255, Color.blue(color) * 194 / 255);
        }
        return -1;
    }

    /**
     * Builds the tablet star. The first and fourth key paths are tinted with the item color, the
     * second with getRightColor and the third with the brush's selected border color. Its own
     * listener hides the brush and number when playback starts, and hides and empties the
     * container on end or cancel. Callers add a second listener for the onFinished report.
     */
    private MyLottieAnimationView createLottieAnimationViewPad(@ColorInt int color) {
        MyLottieAnimationView lottieAnimationView = new MyLottieAnimationView(lottieAnimationViewContainer.getContext());
        lottieAnimationView.setAnimation("paint/finish_star_pad.json");
        lottieAnimationView.addValueCallback(new KeyPath("圆", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(color)));
        lottieAnimationView.addValueCallback(new KeyPath("对勾", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(getRightColor(color))));
        lottieAnimationView.addValueCallback(new KeyPath("描边", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(brushView.getBrushSelectedBorderColor())));
        lottieAnimationView.addValueCallback(new KeyPath("预合成 2", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(color)));
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (brushView != null) {
                    brushView.setVisibility(View.GONE);
                }
                if (numberTextView != null) {
                    numberTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (lottieAnimationViewContainer != null) {
                    lottieAnimationViewContainer.setVisibility(View.GONE);
                    lottieAnimationViewContainer.removeAllViews();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (lottieAnimationViewContainer != null) {
                    lottieAnimationViewContainer.setVisibility(View.GONE);
                    lottieAnimationViewContainer.removeAllViews();
                }
            }
        });
        return lottieAnimationView;
    }

    /**
     * Phone version of the star: layers S1 through S14 all get the item color, and on end or
     * cancel the container is hidden and emptied. Unlike the pad version it leaves the visibility
     * of the brush and number alone.
     */
    private MyLottieAnimationView createLottieAnimationViewPhone(@ColorInt int color) {
        MyLottieAnimationView lottieAnimationView = new MyLottieAnimationView(lottieAnimationViewContainer.getContext());
        lottieAnimationView.setAnimation("paint/finish_star_phone.json");
        final int SCount = 14;
        for (int i = 1; i <= SCount; ++i) {
            lottieAnimationView.addValueCallback(new KeyPath("S" + i, "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(color)));
        }
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (lottieAnimationViewContainer != null) {
                    lottieAnimationViewContainer.setVisibility(View.GONE);
                    lottieAnimationViewContainer.removeAllViews();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (lottieAnimationViewContainer != null) {
                    lottieAnimationViewContainer.setVisibility(View.GONE);
                    lottieAnimationViewContainer.removeAllViews();
                }
            }
        });
        return lottieAnimationView;
    }

    /**
     * Restarting cancels any scale phase still running, and that cancel reports onFinished for the
     * item it was started for.
     */
    private void showFinishAnimationPad(ColorItem item, @ColorInt int color) {
        if (finishAnimatorSet != null) {
            finishAnimatorSet.cancel();
        }
        // Control points (0, 0.5) and (1, 0.5) make a curve that rises fast, flattens in the
        // middle and rises again. Because it is set on each AnimatorSet, it applies to every child
        // animator.
        final Interpolator interpolator = PathInterpolatorCompat.create(0.f, 0.5f, 1.f, 0.5f);
        AnimatorSet acceptAnimator = new AnimatorSet();
        // Brush timeline: 1 → 1.08 over 0–200 ms, then 1.08 → 0.8 over 200–400 ms.
        ObjectAnimator scaleOutAnimator1 = ObjectAnimator.ofPropertyValuesHolder(brushView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.08f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.08f)
        );
        scaleOutAnimator1.setDuration(200);
        ObjectAnimator scaleInAnimator2 = ObjectAnimator.ofPropertyValuesHolder(brushView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.08f, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.08f, 0.8f)
        );
        scaleInAnimator2.setStartDelay(200);
        scaleInAnimator2.setDuration(200);
        acceptAnimator.playTogether(scaleOutAnimator1, scaleInAnimator2);
        acceptAnimator.setInterpolator(interpolator);
        AnimatorSet numberAnimator = new AnimatorSet();
        // Number timeline: 1 → 1.3 over 0–200 ms, back to 1 by 333 ms, then down to 0 by 399 ms.
        // The number is gone just before the brush phase ends at 400 ms.
        ObjectAnimator scaleOutAnimator2 = ObjectAnimator.ofPropertyValuesHolder(numberTextView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.3f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.3f));
        scaleOutAnimator2.setDuration(200);
        ObjectAnimator scaleInAnimator3 = ObjectAnimator.ofPropertyValuesHolder(numberTextView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f, 1f));
        scaleInAnimator3.setStartDelay(200);
        scaleInAnimator3.setDuration(133);
        ObjectAnimator scaleInAnimator4 = ObjectAnimator.ofPropertyValuesHolder(numberTextView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f));
        scaleInAnimator4.setStartDelay(200 + 133);
        scaleInAnimator4.setDuration(66);
        numberAnimator.playTogether(scaleOutAnimator2, scaleInAnimator3, scaleInAnimator4);
        numberAnimator.setInterpolator(interpolator);

        finishAnimatorSet = new AnimatorSet();
        finishAnimatorSet.playTogether(acceptAnimator, numberAnimator);
        finishAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // An AnimatorSet calls onAnimationEnd after onAnimationCancel as well, so this flag
            // tells the two cases apart.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled phase reports at once, since no star will play. A completed phase
                // hands off to the star, which reports when it ends or is cancelled.
                if (cancelled) {
                    if (finishListener != null) {
                        finishListener.onFinished(item);
                    }
                } else {
                    if (lottieAnimationViewContainer == null) {
                        return;
                    }
                    // The star ends up with two listeners: the container cleanup from the factory,
                    // and this one, which reports onFinished and releases the field so the next
                    // bind has nothing to cancel.
                    lottieAnimationView = createLottieAnimationViewPad(color);
                    lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (finishListener != null) {
                                finishListener.onFinished(item);
                            }
                            lottieAnimationView = null;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (finishListener != null) {
                                finishListener.onFinished(item);
                            }
                            lottieAnimationView = null;
                        }
                    });
                    // The container is shown again here because the factory's listeners hide it
                    // each time a star stops.
                    lottieAnimationViewContainer.addView(lottieAnimationView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lottieAnimationViewContainer.setVisibility(View.VISIBLE);
                    lottieAnimationView.playAnimation();
                    // Vibrates for 50 ms only when ColorPaletteController.enabled is false.
                    if (!ColorPaletteController.enabled) {
                        VibrationHelper.vibrate(50L);
                    }
                }

                // Cleared in both branches so a later bind does not cancel a set that has already
                // ended.
                finishAnimatorSet = null;
            }
        });
        finishAnimatorSet.start();
    }

    /**
     * Phone timeline for colorLayout: 1 → 1.08 over 0–200 ms, back to 1 by 400 ms, then down to
     * scale 0 while moving up 20.5 dp over 400–533 ms.
     */
    private void showFinishAnimationPhone(ColorItem item, @ColorInt int color) {
        if (finishAnimatorSet != null) {
            finishAnimatorSet.cancel();
        }
        ObjectAnimator scaleOutAnimator1 = ObjectAnimator.ofPropertyValuesHolder(colorLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.08f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.08f));
        scaleOutAnimator1.setDuration(200);
        ObjectAnimator scaleOutAnimator2 = ObjectAnimator.ofPropertyValuesHolder(colorLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.08f, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.08f, 1));
        scaleOutAnimator2.setStartDelay(200);
        scaleOutAnimator2.setDuration(200);
        // The star starts when this grow-back step completes at 400 ms, while the collapse step of
        // the same set is still running, so the star overlaps the shrinking cell.
        scaleOutAnimator2.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped if this step was cancelled, for example by a rebind, so no star is
                // created for a holder that is already showing another item.
                if (!cancelled && lottieAnimationViewContainer != null) {
                    lottieAnimationView = createLottieAnimationViewPhone(color);
                    lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (finishListener != null) {
                                finishListener.onFinished(item);
                            }
                            lottieAnimationView = null;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (finishListener != null) {
                                finishListener.onFinished(item);
                            }
                            lottieAnimationView = null;
                        }
                    });
                    lottieAnimationViewContainer.addView(lottieAnimationView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lottieAnimationViewContainer.setVisibility(View.VISIBLE);
                    lottieAnimationView.playAnimation();
                    if (!ColorPaletteController.enabled) {
                        VibrationHelper.vibrate(50L);
                    }
                }
            }
        });
        ObjectAnimator scaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(colorLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, UiUtils.dpToPx(-20.5f)));
        scaleInAnimator.setStartDelay(400);
        scaleInAnimator.setDuration(133);

        finishAnimatorSet = new AnimatorSet();
        finishAnimatorSet.playTogether(scaleOutAnimator1, scaleOutAnimator2, scaleInAnimator);
        finishAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On cancel, onFinished comes from here only while no star exists. Once the star
                // is created, its own listener makes the report.
                if (cancelled) {
                    if (lottieAnimationView == null && finishListener != null) {
                        finishListener.onFinished(item);
                    }
                }
                finishAnimatorSet = null;
            }
        });
        finishAnimatorSet.start();
    }

    /**
     * Receives the item when its finish sequence stops, whether it played out or was cancelled.
     */
    interface OnFinishAnimationListener {
        void onFinished(ColorItem item);
    }

    /**
     * Receives the item bound when the cell was clicked.
     */
    interface OnItemClickListener {
        void onItemClick(ColorItem item);
    }

    /**
     * Receives the item when the brush finishes its selected animation without being empty.
     */
    interface OnColorDeselectListener {
        void onDeselected(ColorItem item);
    }
}
