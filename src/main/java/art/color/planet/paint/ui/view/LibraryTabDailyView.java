/*
 * Daily tab for a library tab bar, showing a title text (or an image when the title string is
 * empty), a looping star animation while the tab is not selected, and a notice badge. Setting a
 * positive number pops the badge in with a 2 s keyframe scale animation. When that animation ends,
 * it schedules itself again 15 s later through mainHandler. Detaching from the window stops this
 * loop, and attaching resumes it if the badge was showing.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;

public class LibraryTabDailyView extends ConstraintLayout {

    private AppCompatTextView tabTxv;
    private AppCompatImageView tabImgv;
    private ViewGroup tabNumberBgv;
    private AppCompatTextView tabNumberTxv;
    private MyLottieAnimationView tabStarLotv;
    /**
     * Carries only the delayed replay runnable, which lets stopNumberAnimation drop it with
     * removeCallbacksAndMessages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by resetNoticeNumber when the badge holds a number; onDetachedFromWindow copies it into
     * numberAnimationPaused, so reattaching resumes only a visible badge.
     */
    private boolean noticeNumberShown;
    private boolean numberAnimationPaused;

    public LibraryTabDailyView(@NonNull Context context) {
        this(context, null);
    }

    public LibraryTabDailyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryTabDailyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View rootView = View.inflate(getContext(), R.layout.layout_librarytab_daily, this);
        tabTxv = (AppCompatTextView) rootView.findViewById(R.id.tab_txv);
        tabImgv = (AppCompatImageView) rootView.findViewById(R.id.tab_imgv);
        tabNumberTxv = (AppCompatTextView) rootView.findViewById(R.id.tab_number_txv);
        tabNumberBgv = (ViewGroup) rootView.findViewById(R.id.tab_number_bg);
        tabStarLotv = (MyLottieAnimationView) rootView.findViewById(R.id.tab_star_lotv);
        tabStarLotv.setRepeatCount(ValueAnimator.INFINITE);
        tabStarLotv.playAnimation();


        if (TextUtils.isEmpty(getResources().getString(R.string.gvessel_mainpage_category_daily))) {
            tabTxv.setVisibility(GONE);
            tabImgv.setVisibility(VISIBLE);
        } else {
            tabTxv.setText(R.string.gvessel_mainpage_category_daily);
            tabTxv.setVisibility(VISIBLE);
            tabImgv.setVisibility(GONE);
        }
        // Each animator drives scaleX and scaleY together from the keyframe holders; the set below
        // gives both a 2000 ms duration.
        ObjectAnimator toBigAnim = ObjectAnimator.ofPropertyValuesHolder(tabNumberTxv, numberScalePropertyValue(true), numberScalePropertyValue(false));
        ObjectAnimator toBigAnimBg = ObjectAnimator.ofPropertyValuesHolder(tabNumberBgv, numberBgScalePropertyValue(true), numberBgScalePropertyValue(false));

        noticeNumberAnimationSet = new AnimatorSet();
        noticeNumberAnimationSet.setDuration(2000);
        noticeNumberAnimationSet.playTogether(toBigAnim, toBigAnimBg);
        noticeNumberAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Any end, including a cancel, schedules the next run 15 s later, so the badge
                // keeps repeating its pop until stopNumberAnimation removes the pending run.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNumberAnimation();
                    }
                }, 15000);
            }
        });
    }

    /**
     * Keyframes are fractions of 2000 ms: the background grows from 0 to 1.2 by about 332 ms and
     * settles at 1.0 by 500 ms. It pulses to 1.2 again around 1166 ms and 1666 ms and ends at 1.0.
     */
    private PropertyValuesHolder numberBgScalePropertyValue(boolean isScaleX) {
        return PropertyValuesHolder.ofKeyframe(isScaleX ? "scaleX" : "scaleY",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.166f, 1.2f),
                Keyframe.ofFloat(0.250f, 1.0f),
                Keyframe.ofFloat(0.500f, 1.0f),
                Keyframe.ofFloat(0.583f, 1.2f),
                Keyframe.ofFloat(0.667f, 1.0f),
                Keyframe.ofFloat(0.750f, 1.0f),
                Keyframe.ofFloat(0.833f, 1.2f),
                Keyframe.ofFloat(0.916f, 1.0f),
                Keyframe.ofFloat(1.0f, 1.0f));
    }

    /**
     * Same curve as the background, except that the text stays at 0 until about 234 ms, so the
     * number appears only after the background has started to grow.
     */
    private PropertyValuesHolder numberScalePropertyValue(boolean isScaleX) {
        return PropertyValuesHolder.ofKeyframe(isScaleX ? "scaleX" : "scaleY",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.117f, 0f),
                Keyframe.ofFloat(0.166f, 1.2f),
                Keyframe.ofFloat(0.250f, 1.0f),
                Keyframe.ofFloat(0.500f, 1.0f),
                Keyframe.ofFloat(0.583f, 1.2f),
                Keyframe.ofFloat(0.667f, 1.0f),
                Keyframe.ofFloat(0.750f, 1.0f),
                Keyframe.ofFloat(0.833f, 1.2f),
                Keyframe.ofFloat(0.916f, 1.0f),
                Keyframe.ofFloat(1.0f, 1.0f));
    }


    private AnimatorSet noticeNumberAnimationSet;

    /**
     * Stopping first cancels a run in progress and its queued replay, so repeated calls restart
     * the animation instead of stacking replays.
     */
    private void playNumberAnimation() {
        stopNumberAnimation();
        if (noticeNumberAnimationSet != null)
            noticeNumberAnimationSet.start();
    }

    private void stopNumberAnimation() {
        // The cancel comes first, since it posts the 15 s replay through onAnimationEnd. Every
        // pending runnable on mainHandler is then dropped; the replay is the only one ever posted.
        if (noticeNumberAnimationSet != null)
            noticeNumberAnimationSet.cancel();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (numberAnimationPaused) {
            numberAnimationPaused = false;
            playNumberAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recorded before stopping, since the badge flag survives detachment but the running
        // animation and pending replay do not.
        numberAnimationPaused = noticeNumberShown;
        stopNumberAnimation();
    }

    public void resetNoticeNumber(int number) {
        // Zero and negative numbers both take the hiding branch.
        noticeNumberShown = number > 0;
        if (number > 0) {
            // Numbers above 99 show as 99+. All four scales are zeroed so the badge starts
            // collapsed, matching the first keyframe, before it is made visible and animated.
            tabNumberTxv.setText(number > 99 ? "99+" : String.valueOf(number));
            tabNumberBgv.setScaleX(0);
            tabNumberBgv.setScaleY(0);
            tabNumberTxv.setScaleX(0);
            tabNumberTxv.setScaleY(0);
            tabNumberBgv.setVisibility(VISIBLE);
            playNumberAnimation();
        } else {
            // INVISIBLE rather than GONE keeps the badge's layout space.
            tabNumberBgv.setVisibility(INVISIBLE);
            stopNumberAnimation();
            tabNumberTxv.setText("");
            tabNumberBgv.setScaleX(0);
            tabNumberBgv.setScaleY(0);
            tabNumberTxv.setScaleX(0);
            tabNumberTxv.setScaleY(0);
        }
    }

    /** star LOTV */

    public void whenSelected() {
        // Selecting hides the star and stops its loop; unselecting cancels and replays it, so it
        // restarts from the beginning and repeats forever as set in initViews.
        tabStarLotv.cancelAnimation();
        tabStarLotv.setVisibility(INVISIBLE);
    }

    public void whenUnSelected() {
        tabStarLotv.setVisibility(VISIBLE);
        tabStarLotv.cancelAnimation();
        tabStarLotv.playAnimation();
    }
}
