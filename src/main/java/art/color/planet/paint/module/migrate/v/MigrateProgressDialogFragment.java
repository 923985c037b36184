/*
 * Shows a full-screen dialog that mirrors a cloud migration (upload or download) reported by a
 * floating progress view, and lets the user retract it, retry, overwrite local data or cancel.
 * onViewCreated binds the views, registers a progress listener, restores the floating view's state
 * and screen rectangle from the arguments, and after layout animates a shared background from that
 * rectangle into the progress page. Progress events are mapped from EventType to ViewState and
 * compared with lastState, and each new state redraws icon, colours, texts and buttons. The cancel
 * button morphs the background into a confirmation page, and each closing path here runs an
 * animation whose end calls dismiss().
 */
package art.color.planet.paint.module.migrate.v;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.SyncStates.EventType;
import art.color.planet.paint.gallery.sync.SyncStates.ViewState;
import art.color.planet.paint.module.migrate.v.vo.MigrateProgressVo;
import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;
import art.color.planet.paint.ui.anim.BezierEvaluator;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;

import java.util.Iterator;
import java.util.Set;

import logging.core.Logger2;

/**
 * 同步进度Dialog
 */
public class MigrateProgressDialogFragment extends AppCompatDialogFragment {

    /**
     * Receiver for cancel, overwrite and retry decisions; it may be null, so every use below
     * checks it first. It is kept only in this field, not in the fragment arguments.
     */
    private MigrateProgressCallback callback;

    private TextView  cancelBtn;
    private ImageView alertIconv;
    private View      confirmLaterBtn;
    private TextView  notcDescTxv;
    private TextView  confirmContentTxv;
    private TextView  showProgressTxv;
    private View dynamicBgv;
    private ViewGroup confirmLayout;
    private View      retractBtn;
    private View      lightBgv;
    private Space          oprSpace;
    private MyLottieAnimationView paintBoxV;
    private View     confirmBgv;
    private View     confirmCancelBtn;
    private TextView operateBtn;
    private View     progressBgv;
    private ViewGroup progressInfoLayout;
    private ProgressBar showProgressPbr;

    /**
     * Rectangles stored as {left, top, right, bottom}. The first comes from the arguments (the
     * floating view's position), the second from progressBgv after layout, the third from
     * confirmBgv after layout. A null begin or end array makes the rectangle animations produce
     * zero for every edge.
     */
    private int[] scaleBeginLocation     = null;
    private int[] scaleEndLocation       = null;
    private int[] cancelConfirmBgLocation= null;

    /**
     * Last ViewState applied to the views; refreshByFloatvState skips work when a new state equals
     * it, and the click handler branches on it. onDestroyView sets it back to IDEL.
     */
    private ViewState lastState = ViewState.IDEL;

    /**
     * Chooses which closing animation the back key and an upload completion run: the progress-page
     * hide, or the confirmation-page slide-down.
     */
    private boolean isShowingProgressInfo = true;//是否展示同步进度信息页，否-显示取消确认页

    /**
     * Last progress value sent to the bar; used to skip repeated values and read by the posted
     * runnable when it finally runs.
     */
    private int tempProgress = 0;


    /**
     * 当点击Cancel按钮后，背景View的位置和大小变化动画
     */
    private ValueAnimator buildChangeBgAnimWhenClickCancel(@Size(4) final int[] beginValue, @Size(4) final int[] endValue, @NonNull final View target){
        // The y of each point the evaluator produces, between the fixed start (0,0) and end (1,1),
        // is used as the interpolation fraction.
        PointF beginPoint = new PointF(0, 0);
        BezierEvaluator bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.6f,
                1.0f * 0), new PointF(1.0f * 0.4f, 1.0f * 1));
        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, new PointF(1,
                1));
        // 450 ms, longer than the 300 ms content fades started alongside it in
        // showCancelConfirmView, so the background is still moving after the progress content has
        // gone.
        valAnimator.setDuration(450);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final PointF value = (PointF) animation.getAnimatedValue();
                final float   curVal = value.y;

                // Linear interpolation of each edge. Example: begin {0,100,300,500}, end
                // {20,200,280,400}, fraction 0.5 gives left 10, top 150, right 290, bottom 450.
                final float mLeft = (null != beginValue && null != endValue) ? beginValue[0] + (endValue[0] - beginValue[0]) * curVal : 0f;
                final float mTop = (null != beginValue && null != endValue) ? beginValue[1] + (endValue[1] - beginValue[1]) * curVal : 0f;
                final float mRight = (null != beginValue && null != endValue) ? beginValue[2] + (endValue[2] - beginValue[2]) * curVal : 0f;
                final float mBottom = (null != beginValue && null != endValue) ? beginValue[3] + (endValue[3] - beginValue[3]) * curVal: 0f;

                // Size comes from the interpolated edges; with the example above width is
                // 290-10=280 and height is 450-150=300. The cast drops any fraction.
                final int width = (int)(mRight - mLeft);
                final int height = (int)(mBottom - mTop);

                if(null != target){
                    // Left and top are applied as translation, not as layout position, while width
                    // and height go through the layout params, which triggers a new layout on each
                    // frame.
                    target.setTranslationX(mLeft);
                    target.setTranslationY(mTop);

                    ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    target.setLayoutParams(layoutParams);
                }
            }
        });

        return valAnimator;
    }

    /**
     * 当点击Cancel按钮后，进度信息相关View显示变化动画;同步进度信息页淡出
     */
    private  ValueAnimator buildHideProgressContentAnimWhenClickCancel(@NonNull final View target){
        PointF beginPoint = new PointF(0, 0);
        BezierEvaluator bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.6f,
                1.0f * 0), new PointF(1.0f * 1.0f, 1.0f * 1));
        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, new PointF(1,
                1));
        valAnimator.setDuration(300);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final PointF value = (PointF) animator.getAnimatedValue();
                final float   curVal = value.y;

                // Slides the progress content down by up to 20 dp while fading it out; at fraction
                // 0.5 it is 10 dp lower with alpha 0.5.
                float translationY = DensityUtils.dpToPx(20) * curVal;

                if(null != target){
                    target.setTranslationY(translationY);
                    target.setAlpha(1-curVal);
                }
            }
        });

        return valAnimator;

    }

    /**
     * cancelDialog View动画:展示取消提示信息的Dialog下移消失
     */
    private  ValueAnimator buildHideViewAnimWhenConfirmCancel(final float heightDis, @NonNull final View target){
        PointF beginPoint = new PointF(0, 0);
        BezierEvaluator bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.3f,
                1.0f * 0), new PointF(1.0f * 0f, 1.0f * 1f));
        ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, new PointF(1,
                1));
        valAnimator.setDuration(450);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final PointF value = (PointF) animator.getAnimatedValue();
                final float   curVal = value.y;

                // Moves the target down from 0 to heightDis; hideCancelConfirmView passes the
                // distance between the confirmation background's top and the screen height.
                float translationY = heightDis * curVal;

                if(null != target){
                    target.setTranslationY(translationY);
                }
            }
        });

        return valAnimator;

    }

    /**
     * 显示/隐藏进度信息页时，背景View的透明度动画
     */
    private ValueAnimator buildChangeBgvAlphaAnimWhenShowOrHideProgressLayout(boolean isShow) {
        // The direction decides the start and end points, so showing runs the fraction from 0 to 1
        // and hiding runs it from 1 to 0 on the same alpha mapping.
        PointF beginPoint = null;
        PointF endPoint = null;
        BezierEvaluator bezierEvaluator = null;
        if(isShow){
            beginPoint = new PointF(0, 0);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 1f, 1.0f * -1f),
                    new PointF(1.0f * 1, 1.0f));
            endPoint = new PointF(1, 1);
        }else{
            beginPoint = new PointF(1, 1);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 1f, 1.0f * 1),
                    new PointF(1.0f * 1, 1.0f * -1));
            endPoint = new PointF(0, 0);
        }

        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, endPoint);
        valAnimator.setDuration(300);
        // Hiding waits 200 ms before fading the background, so the progress content, which hides
        // with no delay, fades first.
        if(!isShow){
            valAnimator.setStartDelay(200);
        }
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final PointF value = (PointF) animation.getAnimatedValue();
                final float   curVal = value.y;
                if(null != dynamicBgv){
                    // The fraction is used directly as alpha: 1 fully visible, 0 invisible.
                    dynamicBgv.setAlpha(curVal);
                }
            }
        });

        return valAnimator;
    }

    /**
     * 进度信息页的位移及淡入淡出动画
     */
    private ValueAnimator buildShowOrHideProgressLayoutAnim(boolean isShow, @NonNull final View target) {
        // As with the background alpha, showing goes 0 to 1 and hiding goes 1 to 0; the delays are
        // mirrored so content shows after the background and hides before it.
        PointF beginPoint = null;
        PointF endPoint = null;
        BezierEvaluator bezierEvaluator = null;
        if(isShow){
            beginPoint = new PointF(0, 0);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0f, 1.0f * 0),
                                                                    new PointF(1.0f * 0, 1.0f));
            endPoint = new PointF(1, 1);
        }else{
            beginPoint = new PointF(1, 1);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0f, 1.0f),
                                                                    new PointF(1.0f * 0, 1.0f * 0));
            endPoint = new PointF(0, 0);
        }

        // Only the y offset between these two points is used, giving a 20 dp vertical travel.
        final PointF targetPoint = new PointF(0, DensityUtils.dpToPx(20));
        final PointF fromPoint = new PointF(0, 0);
        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, endPoint);
        valAnimator.setDuration(300);
        // Showing waits 200 ms, letting the background move and fade in first, since those
        // animators have no delay when showing.
        if(isShow){
            valAnimator.setStartDelay(200);
        }
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final PointF value = (PointF) animator.getAnimatedValue();
                final float   curVal = value.y;

                // Offset shrinks as the fraction grows: at fraction 0.25 the content sits 15 dp
                // below its resting place with alpha 0.25; at 1 it is in place and opaque.
                float translationY = (targetPoint.y-fromPoint.y)*(1-curVal);
                if(null != target){
                    target.setTranslationY(translationY);
                    target.setAlpha(curVal);
                }
            }
        });

        return valAnimator;

    }

    /**
     * Runs the background move, background fade and content animation together; when hiding, the
     * end of the set dismisses the dialog. Showing needs scaleEndLocation, which is set in the
     * post-layout runnable just before the first call.
     */
    private synchronized void showOrHideProgressLayout(final boolean isShow){
        Logger2.debug("showOrHideProgressLayout: %s", isShow);
        isShowingProgressInfo = true;

        if(isShow){
            // The looping paint-box animation only runs while the page is visible.
            paintBoxV.playAnimation();
        }else{
            paintBoxV.pauseAnimation();
        }

        ValueAnimator changeBgvValueAnimator = buildChangeBgvTransWhenShowOrHideProgressLayout(isShow,
                                                                                             scaleBeginLocation, scaleEndLocation, dynamicBgv);
        ValueAnimator changeBgvAlphaValueAnimator = buildChangeBgvAlphaAnimWhenShowOrHideProgressLayout(isShow);
        ValueAnimator progressLayoutValueAnimator = buildShowOrHideProgressLayoutAnim(isShow, progressInfoLayout);
        AnimatorSet  animatorSet = new AnimatorSet();
        animatorSet.playTogether(changeBgvValueAnimator, changeBgvAlphaValueAnimator, progressLayoutValueAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Only the hide direction closes the dialog; the show direction leaves it open
                // when the set ends.
                if(!isShow){
                    dismiss();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Switches to the cancel confirmation page: the shared background moves from the progress-page
     * rectangle to the confirmation rectangle, the progress content fades out, and the
     * confirmation content fades in after 150 ms. Both rectangles must already be measured, which
     * the post-layout runnables in onViewCreated do.
     */
    private void showCancelConfirmView(){
        // Set first so the back key and a later upload completion take the confirmation-page close
        // path.
        isShowingProgressInfo = false;
        paintBoxV.pauseAnimation();
        ValueAnimator changeBgAnimWhenClickCancel = buildChangeBgAnimWhenClickCancel(scaleEndLocation,
                                                            cancelConfirmBgLocation, dynamicBgv);
        ValueAnimator hideProgressContentAnimWhenClickCancel = buildHideProgressContentAnimWhenClickCancel(progressInfoLayout);
        ValueAnimator showCancelContentAnim = buildShowConfirmContentAnim(confirmLayout);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(changeBgAnimWhenClickCancel, hideProgressContentAnimWhenClickCancel, showCancelContentAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the move ends the shared background is made invisible, leaving the
                // confirmation page's own background in its place.
                if(null != dynamicBgv){
                    dynamicBgv.setAlpha(0);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Slides the confirmation page down and dismisses the dialog at the end, so "later" and back
     * from this page close the whole dialog rather than returning to the progress page.
     */
    private void hideCancelConfirmView(){
        // Example: a confirmation background top of 600 px and a screen height of 1920 px give a
        // 1320 px slide.
        ValueAnimator hideViewAnim = buildHideViewAnimWhenConfirmCancel(Math.abs((float) cancelConfirmBgLocation[1]-UiUtils.getScreenHeight(getContext())), confirmLayout);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(hideViewAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the confirmation content from 0 to 1, starting 150 ms after the other animators in
     * showCancelConfirmView so it overlaps the progress content fading out.
     */
    private ValueAnimator buildShowConfirmContentAnim(@NonNull final View target){
        PointF beginPoint = new PointF(0, 0);
        BezierEvaluator bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.6f,
                1.0f * 0), new PointF(1.0f * 1, 1.0f * 1));
        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, new PointF(1,
                1));
        valAnimator.setDuration(300);
        valAnimator.setStartDelay(150);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final PointF value = (PointF) animator.getAnimatedValue();
                final float   curVal = value.y;

                if(null != target){
                    target.setAlpha(curVal);
                }
            }
        });

        return valAnimator;

    }


    /**
     * Same rectangle interpolation as buildChangeBgAnimWhenClickCancel, but direction-aware:
     * showing grows from the floating view rectangle to the progress-page rectangle, hiding
     * shrinks back, after a 200 ms delay.
     */
    private ValueAnimator buildChangeBgvTransWhenShowOrHideProgressLayout(boolean isShow, @Size(4) final int[] beginValue, @Size(4) final int[] endValue, @NonNull final View target){
        PointF beginPoint = null;
        PointF endPoint = null;
        BezierEvaluator bezierEvaluator = null;
        if(isShow){
            beginPoint = new PointF(0, 0);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.8f,
                    1.0f * 0), new PointF(1.0f * 0.2f, 1.0f * 0));
            endPoint = new PointF(1, 1);
        }else {
            beginPoint = new PointF(1, 1);
            bezierEvaluator = new BezierEvaluator(new PointF(1.0f * 0.2f,
                    1.0f * 0), new PointF(1.0f * 0.8f, 1.0f * 0));
            endPoint = new PointF(0, 0);
        }

        final ValueAnimator valAnimator = ValueAnimator.ofObject(bezierEvaluator, beginPoint, endPoint);
        valAnimator.setDuration(300);
        if(!isShow){
            valAnimator.setStartDelay(200);
        }
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final PointF value = (PointF) animation.getAnimatedValue();
                final float   curVal = value.y;

                final float mLeft = (null != beginValue && null != endValue) ? beginValue[0] + (endValue[0] - beginValue[0]) * curVal : 0f;
                final float mTop = (null != beginValue && null != endValue) ? beginValue[1] + (endValue[1] - beginValue[1]) * curVal : 0f;
                final float mRight = (null != beginValue && null != endValue) ? beginValue[2] + (endValue[2] - beginValue[2]) * curVal : 0f;
                final float mBottom = (null != beginValue && null != endValue) ? beginValue[3] + (endValue[3] - beginValue[3]) * curVal: 0f;

                final int width = (int)(mRight - mLeft);
                final int height = (int)(mBottom - mTop);

                if(null != target){
                    target.setTranslationX(mLeft);
                    target.setTranslationY(mTop);

                    ViewGroup.LayoutParams layoutParams = dynamicBgv.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    target.setLayoutParams(layoutParams);
                }
            }
        });

        return valAnimator;
    }


    /**
     * The dialog has no title bar and a transparent window background, so only the inflated layout
     * is seen.
     */
    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back press is routed to the animated close for whichever page is shown instead
                // of closing the dialog at once; returning true marks the down event as handled,
                // while other keys and the up event return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                     if(isShowingProgressInfo){
                        showOrHideProgressLayout(false);
                     }else {
                         hideCancelConfirmView();
                     }
                    return true;
                }
                return false;
            }
        });

        Window window = getDialog().getWindow();
        // Zero decor padding plus a transparent background let the layout fill the window edge to
        // edge.
        window.getDecorView().setPadding(0,0,0,0);
        window.setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);

        // Inflated into the dialog's container; views are looked up later in onViewCreated.
        View view = inflater.inflate(R.layout.dialog_migrateprogress, container);
        return view;
    }


    @Override
    public void onDestroyView() {
        // Cleanup after the view is gone: clears any animation on the bar, resets lastState, and
        // unregisters from FloatViewManager, which initProgressLisnr registered with.
        super.onDestroyView();
        showProgressPbr.clearAnimation();
        lastState = ViewState.IDEL;

        FloatViewManager.getInstance().removeProgressListener();
    }

    /**
     * Lays the content out behind the system bars with sticky immersive flags. The listener puts
     * the same flags back on the dialog's decor view whenever the system UI visibility changes, so
     * the layout stays full-screen after the bars appear.
     */
    private void fullScreen(View rootView) {
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        rootView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        getDialog().getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                );
                    }
                }
        );
    }


    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done here, when the dialog window exists, rather than at view creation.
        resizeDialogFragment();

    }

    /**
     * 设置dialog的大小
     */
    private void resizeDialogFragment() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The window is kept not focusable while the system UI flags and size are applied, and
            // made focusable again at the end of this block.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            fullScreen(window.getDecorView());

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.height = UiUtils.getScreenHeight(getActivity());
            params.width = UiUtils.getScreenWidth(getActivity());
            // Full screen width, and screen height minus 32 dp; params only carries the two screen
            // sizes into this call.
            window.setLayout(params.width , params.height - DensityUtils.dpToPx(32));

            window.setGravity(Gravity.CENTER);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//清除标志位
        }
    }

    /**
     * Binds every view field; the later state refreshes and animations use these fields and assume
     * this has run first.
     */
    private void initViews(@NonNull View rootView){
        dynamicBgv = rootView.findViewById(R.id.migrate_scale_bgv);
        progressInfoLayout = (ViewGroup) rootView.findViewById(R.id.migrate_progressinfo_layout);

        //进度信息页
        progressBgv = rootView.findViewById(R.id.migrate_dialog_bg);
        lightBgv = rootView.findViewById(R.id.migrate_lightbg_v);

        paintBoxV = (MyLottieAnimationView) rootView.findViewById(R.id.migrate_paintbox_v);
        paintBoxV.setImageAssetsFolder("migrate_progress/images");
        paintBoxV.setAnimation("migrate_progress/progress_alert_paintingbox.json");
        // Repeat count -1 loops the animation until showOrHideProgressLayout or
        // showCancelConfirmView pauses it.
        paintBoxV.setRepeatCount(-1);
        paintBoxV.playAnimation();

        alertIconv = (ImageView) rootView.findViewById(R.id.migrate_alert_icon);
        showProgressTxv = (TextView) rootView.findViewById(R.id.migrate_showprogress_txv);
        showProgressPbr = (ProgressBar) rootView.findViewById(R.id.migrate_showprogress_pbr);

        notcDescTxv = (TextView) rootView.findViewById(R.id.migrate_notcdesc_txv);
        retractBtn = rootView.findViewById(R.id.migrate_retract_btn);
        operateBtn = (TextView) rootView.findViewById(R.id.migrate_operate_btn);
        oprSpace = (Space) rootView.findViewById(R.id.migrate_opr_space);
        cancelBtn = (TextView) rootView.findViewById(R.id.migrate_cancel_btn);

        //Dialog
        confirmLayout = (ViewGroup) rootView.findViewById(R.id.migrate_cancelconfirm_layout);
        confirmBgv = rootView.findViewById(R.id.migrate_canceldialog_bg);
        confirmContentTxv = (TextView) rootView.findViewById(R.id.migrate_canceldialog_content_txv);

        confirmCancelBtn = rootView.findViewById(R.id.migrate_dialog_cancel_btn);
        confirmLaterBtn = rootView.findViewById(R.id.migrate_dialog_later_btn);
    }

    /**
     * One listener serves all five buttons and dispatches on view id; most branches depend on
     * lastState.
     */
    private void initClickEvent(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(R.id.migrate_retract_btn == v.getId()){
                    // Retract closes the dialog through the hide animation.
                    showOrHideProgressLayout(false);
                }else if(R.id.migrate_operate_btn == v.getId()){
                    // Retry: only resets the page to 0% when the callback allows it. lastState
                    // stays on the error state until the next start or progress event changes it.
                    if(ViewState.SHOWERROR_WHENUPLOAD.equals(lastState)){//再试一次
                        if(null != callback && callback.canRetryUpload()){
                            refreshUploadProgress();
                        }
                    }else if(ViewState.SHOWERROR_WHENDOWNLOAD.equals(lastState)){
                        if(null != callback && callback.canRetryDownload()){
                            refreshDownloadProgress();
                        }
                    }else if(ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(lastState)){//本地覆盖
                        //关闭 渐隐
                        showOrHideProgressLayout(false);
                        if(null != callback){
                            Analytics.logFlurryEvent("progress_overwrite_click");
                            callback.onOverwriteConfirmed();
                        }
                    }
                }else if(R.id.migrate_cancel_btn == v.getId()){
                    // Each migration phase shows its own confirmation text before the same page
                    // switch. In SHOWCOMPLETED_WHENUPLOAD or IDEL the cancel button does nothing.
                    if(ViewState.SHOWENTER_WHENUPLOAD.equals(lastState)
                            || ViewState.SHOWPROGRESS_WHENUPLOAD.equals(lastState)
                            || ViewState.SHOWERROR_WHENUPLOAD.equals(lastState)){//上传期间 弹出Dialog
                        refreshConfirmCancelUploadView();
                        showCancelConfirmView();
                    }else if(ViewState.SHOWENTER_WHENDOWNLOAD.equals(lastState)
                            || ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(lastState)
                            || ViewState.SHOWERROR_WHENDOWNLOAD.equals(lastState)){//下载期间 弹出Dialog
                        refreshConfirmCancelDownloadView();
                        showCancelConfirmView();
                    }else if(ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(lastState)){//下载完成、覆盖本地前 弹出Dialog
                        refreshConfirmCancelOverwirteView();
                        showCancelConfirmView();
                    }
                }else if(R.id.migrate_dialog_cancel_btn == v.getId()){
                    //执行取消操作
                    hideCancelConfirmView();
                    // Confirming cancel closes the dialog, asks MigrateManager to start
                    // overwriting local data, then informs the callback if one is set.
                    MigrateManager.getInstance().startOverwriteLocal();

                    if(null != callback){
                        callback.onCancelConfirmed();
                    }

                }else if(R.id.migrate_dialog_later_btn == v.getId()){
                    // "Later" only closes the dialog; no migration call is made.
                    hideCancelConfirmView();
                }
            }
        };

        retractBtn.setOnClickListener(listener);
        operateBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);

        confirmLaterBtn.setOnClickListener(listener);
        confirmCancelBtn.setOnClickListener(listener);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the click handlers and the state refreshes below, which all
        // use the view fields.
        initViews(view);
        initClickEvent();

        // Registered before restoring state from the arguments, so events may arrive while the
        // initial state is still being applied.
        initProgressLisnr();

        Bundle bundle = this.getArguments();
        //接收浮标所处位置信息
        if(null != bundle && bundle.containsKey("BUNDLEKEY_FLOATVLOCATION")){
            this.scaleBeginLocation = bundle.getIntArray("BUNDLEKEY_FLOATVLOCATION");
        }
        //接收浮标ViewState
        if(null != bundle && bundle.containsKey("BUNDLEKEY_PROGRESSVO")){

            MigrateProgressVo progressVo = bundle.getParcelable("BUNDLEKEY_PROGRESSVO");

            // Applies the floating view's state first, which can reset the bar to 0; stored
            // progress is applied after. When the state is a completed one the stored progress is
            // skipped, and zero progress is skipped as well.
            refreshByFloatvState(progressVo.state);
            if (!ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(lastState) && !ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(lastState) &&
                    progressVo.progress > 0) {
                refreshProgressValueToProgressBar(progressVo.progress);
                // Only the SHOWPROGRESS states update the text; for the SHOWENTER states only the
                // bar moves and the text keeps 0%.
                refreshViewByProgressValue(lastState, progressVo.progress);
            }
        }

        //展示progressInfo page
        progressBgv.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view is laid out, so left/top/right/bottom are real values; this
                // fills scaleEndLocation before the show animation reads it.
                scaleEndLocation = new int[]{progressBgv.getLeft(), progressBgv.getTop(), progressBgv.getRight(), progressBgv.getBottom()};
                showOrHideProgressLayout(true);
            }
        });


        confirmBgv.post(new Runnable() {
            @Override
            public void run() {
                // Measured after layout for the same reason; showCancelConfirmView and
                // hideCancelConfirmView read it.
                cancelConfirmBgLocation = new int[]{confirmBgv.getLeft(), confirmBgv.getTop(), confirmBgv.getRight(), confirmBgv.getBottom()};
            }
        });
    }

    private void initProgressLisnr(){
        FloatViewManager.getInstance().addProgressListener(new FloatViewManager.MigrateProgressListener() {
            @Override
            public void onProgressUpdate(Set<MigrateTaskVo> taskSet) {
                // Empty or null sets are ignored. Tasks whose key matches neither migration key
                // are skipped.
                if(null != taskSet && !taskSet.isEmpty()){
                    Iterator<MigrateTaskVo> iterator = taskSet.iterator();
                    while (iterator.hasNext()){
                        MigrateTaskVo migrateTaskVo = iterator.next();
                        // Negative progress is clamped to 0 before the int cast.
                        int progress = (int)(migrateTaskVo.progress >= 0 ? migrateTaskVo.progress : 0);
                        if("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY".equals(migrateTaskVo.taskKey)){
                            // State is applied before the numbers, so when the state changes,
                            // refreshUploadProgress resets the page to 0% and the real value then
                            // overwrites it. Example: first event UPLOAD_START with 40 sets the
                            // bar to 0 and then to 40; both posted runnables read the field and
                            // show 40.
                            refreshViewByState(migrateTaskVo.state);
                            if(EventType.UPLOAD_IN_PROGRESS.equals(migrateTaskVo.state) || EventType.UPLOAD_START.equals(migrateTaskVo.state)){
                                refreshUploadProgressData(progress);
                            }

                        }else if("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY".equals(migrateTaskVo.taskKey)){
                            refreshViewByState(migrateTaskVo.state);
                            if(EventType.DOWNLOAD_IN_PROGRESS.equals(migrateTaskVo.state) || EventType.DOWNLOAD_START.equals(migrateTaskVo.state)){
                                refreshDownloadProgressData(progress);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Applies a ViewState only when it differs from lastState, so a run of progress events redraws
     * the page once and later events only change the numbers.
     */
    private void refreshByFloatvState(@NonNull ViewState currenttViewState) {
        if(lastState.equals(currenttViewState)){
            return;
        }else{
            lastState = currenttViewState;
        }
        if(ViewState.SHOWENTER_WHENUPLOAD.equals(currenttViewState)
                || ViewState.SHOWPROGRESS_WHENUPLOAD.equals(currenttViewState)){
            refreshUploadProgress();
        }else if(ViewState.SHOWERROR_WHENUPLOAD.equals(currenttViewState)){
            refreshUploadError();
        }else if(ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(currenttViewState)){
            // Upload completion also closes whichever page is showing, via its own closing
            // animation.
            refreshUploadCompleted();
            if(isShowingProgressInfo){
                showOrHideProgressLayout(false);
            }else {
                hideCancelConfirmView();
            }
        }else if(ViewState.SHOWENTER_WHENDOWNLOAD.equals(currenttViewState)
                || ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(currenttViewState)){
            refreshDownloadProgress();
        }else if(ViewState.SHOWERROR_WHENDOWNLOAD.equals(currenttViewState)){
            refreshDownloadError();
        }else if(ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(currenttViewState)){
            refreshDownloadCompleted();
        }

    }

    /**
     * Maps each EventType to the ViewState shown for it; start and in-progress share one state,
     * and any type not listed leaves the view unchanged.
     */
    private void refreshViewByState(@NonNull EventType eventType){
        ViewState currenttViewState = null;

        if(EventType.UPLOAD_START.equals(eventType) || EventType.UPLOAD_IN_PROGRESS.equals(eventType)){
            currenttViewState = ViewState.SHOWPROGRESS_WHENUPLOAD;

        }else if(EventType.UPLOAD_ERROR.equals(eventType)){
            currenttViewState = ViewState.SHOWERROR_WHENUPLOAD;

        }else if(EventType.UPLOAD_COMPLETED.equals(eventType)){
            currenttViewState = ViewState.SHOWCOMPLETED_WHENUPLOAD;

        }else if(EventType.DOWNLOAD_START.equals(eventType) || EventType.DOWNLOAD_IN_PROGRESS.equals(eventType)){
            currenttViewState = ViewState.SHOWPROGRESS_WHENDOWNLOAD;

        }else if(EventType.DOWNLOAD_ERROR.equals(eventType)){
            currenttViewState = ViewState.SHOWERROR_WHENDOWNLOAD;

        }else if(EventType.DOWNLOAD_COMPLETED.equals(eventType)){
            currenttViewState = ViewState.SHOWCOMPLETED_WHENDOWNLOAD;
        }
        if(null == currenttViewState){
            return;
        }

        refreshByFloatvState(currenttViewState);
    }

    /**
     * Resets the page to uploading at 0%: blue upload icon, progress drawable, a warning not to
     * exit, only the cancel button visible.
     */
    private void refreshUploadProgress(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_upload_blue, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#4297EF"));
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_progress_bg));

        // Skipped when the stored value is already 0.
        refreshProgressValueToProgressBar(0);
        String showProgressString = getString(R.string.gvessel_migrate_btn_uploading) + 0 + "%";
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_upload_alert_dont_exit);
        operateBtn.setVisibility(View.GONE);
        oprSpace.setVisibility(View.GONE);
        cancelBtn.setText(R.string.gvessel_migrate_upload_alert_btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as refreshUploadProgress but with the download icon, label and cancel text.
     */
    private void refreshDownloadProgress(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_download_blue, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#4297EF"));
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_progress_bg));

        refreshProgressValueToProgressBar(0);
        String showProgressString = getString(R.string.gvessel_migrate_btn_downloading) + 0 + "%";
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_upload_alert_dont_exit);
        operateBtn.setVisibility(View.GONE);
        oprSpace.setVisibility(View.GONE);
        cancelBtn.setText(R.string.gvessel_migrate_download_alert_btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Error page for upload: error icon and colours, error text, and both the retry (operate)
     * button and cancel button visible.
     */
    private void refreshUploadError(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_error_red, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#BC654D"));
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_error_bg));

        String showProgressString = getString(R.string.gvessel_migrate_btn_upload_error);
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_upload_error_desc);
        operateBtn.setText(R.string.gvessel_migrate_upload_alert_btn_retry);
        operateBtn.setVisibility(View.VISIBLE);
        oprSpace.setVisibility(View.VISIBLE);
        cancelBtn.setText(R.string.gvessel_migrate_upload_alert_btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Error page for download, with download texts for retry and cancel.
     */
    private void refreshDownloadError(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_error_red, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#BC654D"));
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_error_bg));

        String showProgressString = getString(R.string.gvessel_migrate_btn_download_error);
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_download_error_desc);
        operateBtn.setText(R.string.gvessel_migrate_download_alert_btn_retry);
        operateBtn.setVisibility(View.VISIBLE);
        oprSpace.setVisibility(View.VISIBLE);
        cancelBtn.setText(R.string.gvessel_migrate_download_alert_btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Upload completion shows the success drawable at 100% with the uploading label;
     * refreshByFloatvState closes the dialog right after this.
     */
    private void refreshUploadCompleted(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_completed_green, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#97B043"));
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_success_bg));
        refreshProgressValueToProgressBar(100);
        String showProgressString = getString(R.string.gvessel_migrate_btn_uploading) + 100 + "%";
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_upload_alert_dont_exit);
        operateBtn.setVisibility(View.GONE);
        oprSpace.setVisibility(View.GONE);
        cancelBtn.setText(R.string.gvessel_migrate_upload_alert_btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Download completion offers the overwrite (operate) button and a cancel-overwrite button; the
     * operate click in this state calls onOverwriteConfirmed.
     */
    private void refreshDownloadCompleted(){
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_completed_green, null);
        alertIconv.setImageDrawable(drawable);
        showProgressTxv.setTextColor(Color.parseColor("#97B043"));
        // The value is posted, so the bar takes 100 after the drawable below is set.
        refreshProgressValueToProgressBar(100);
        showProgressPbr.setProgressDrawable(ContextCompat.getDrawable(showProgressPbr.getContext(), R.drawable.migrate_alert_progsbr_success_bg));

        String showProgressString = getString(R.string.gvessel_migrate_btn_download_complete);
        showProgressTxv.setText(showProgressString);

        notcDescTxv.setText(R.string.gvessel_migrate_download_completed_Desc);
        operateBtn.setText(R.string.gvessel_migrate_download_alert_btn_write);
        operateBtn.setVisibility(View.VISIBLE);
        oprSpace.setVisibility(View.VISIBLE);
        cancelBtn.setText(R.string.gvessel_migrate_download_alert_btn_cancel_write);
        cancelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Skips negative values and repeats of the stored value. The runnable reads the field when it
     * runs, so several quick calls all end on the latest value.
     */
    private void refreshProgressValueToProgressBar(int tempProgress){
        if(tempProgress >= 0 && this.tempProgress != tempProgress){
            this.tempProgress = tempProgress;
            showProgressPbr.post(new Runnable() {
                @Override
                public void run() {
                    showProgressPbr.setProgress(MigrateProgressDialogFragment.this.tempProgress);
                }
            });
        }
    }

    /**
     * Updates bar and text together, e.g. 57 gives the downloading label followed by "57%".
     */
    private void refreshDownloadProgressData(int progress){
        refreshProgressValueToProgressBar(progress);
        String showProgressString = getString(R.string.gvessel_migrate_btn_downloading) + progress + "%";
        showProgressTxv.setText(showProgressString);
    }

    private void refreshUploadProgressData(int progress){
        refreshProgressValueToProgressBar(progress);
        String showProgressString = getString(R.string.gvessel_migrate_btn_uploading) + progress + "%";
        showProgressTxv.setText(showProgressString);
    }



    /**
     * Acts only when the requested state and lastState are the same SHOWPROGRESS state; any other
     * pair leaves the text unchanged.
     */
    private void refreshViewByProgressValue(@NonNull ViewState viewState, int progress){
        if(ViewState.SHOWPROGRESS_WHENUPLOAD.equals(viewState) && ViewState.SHOWPROGRESS_WHENUPLOAD.equals(lastState)){
            refreshUploadProgressData(progress);
        }else if(ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(viewState) && ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(lastState)){
            refreshDownloadProgressData(progress);
        }
    }



    /**
     * Each of these three sets only the confirmation message; showCancelConfirmView then shows the
     * page.
     */
    private void refreshConfirmCancelUploadView(){
        confirmContentTxv.setText(R.string.gvessel_migrate_upload_cancel_alert_title);
    }

    private void refreshConfirmCancelDownloadView(){
        confirmContentTxv.setText(R.string.gvessel_migrate_download_cancel_alert_title);
    }

    private void refreshConfirmCancelOverwirteView(){
        confirmContentTxv.setText(R.string.gvessel_migrate_overwrite_cancel_alert_title);
    }


    /**
     * Must be set for cancel, overwrite and retry to reach the caller; without it retry does
     * nothing and cancel/overwrite only run their local steps.
     */
    public void setCallback(MigrateProgressCallback callback) {
        this.callback = callback;
    }



    /**
     * canRetryUpload and canRetryDownload gate the retry button; onCancelConfirmed follows the
     * confirmation page's cancel, and onOverwriteConfirmed follows the operate button after a
     * finished download.
     */
    public interface MigrateProgressCallback{
        void onCancelConfirmed();
        void onOverwriteConfirmed();

        boolean canRetryUpload();
        boolean canRetryDownload();
    }
}
