/*
 * Floating badge that shows migration progress, driven as a state machine over
 * SyncStates.ViewState. The static helpers create or reuse the single view held by
 * FloatViewManager and move it from IDEL through an enter animation (SHOWENTER_*) into
 * SHOWPROGRESS_*. The manager delivers task updates to onTasksUpdated, which turns each update
 * into progress, an error icon or a completion. An upload completion plays the leave animation,
 * goes through SHOWLEAVE and resets to IDEL; a download completion plays the completed animation
 * instead. Every change passes through setCurState, which keeps the progress snapshot read by the
 * dialog controller current and posts the state on LiveDataBus. View changes caused by task
 * updates are posted to a main-looper handler.
 */
package art.color.planet.paint.module.migrate.v;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.module.migrate.v.vo.MigrateProgressVo;
import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.view.floating.FloatViewBase;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.utils.LiveDataBus;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.calvara.app.core.AppContext;

import java.util.Set;

public class MigrateFloatView extends FloatViewBase {
    /**
     * Starts idle; only setCurState assigns it.
     */
    private SyncStates.ViewState curState = SyncStates.ViewState.IDEL;
    /**
     * Plays the enter, completed and leave Lottie animations while mainView, which holds the state
     * icon and progress ring, is hidden.
     */
    MyLottieAnimationView animView;
    View mainView;
    ImageView stateView;
    CircelProgressView progressView;

    /**
     * Posts the view changes caused by task updates onto the main thread.
     */
    private Handler handler;

    /**
     * State and percent snapshot read by the dialog controller. setCurState creates it or
     * refreshes its state, and each progress update replaces it.
     */
    private MigrateProgressVo progressVo;

    /**
     * Only the two progress states build a new snapshot; any other state keeps the existing one.
     */
    private void updateProgressVo(@NonNull SyncStates.ViewState state, int progress) {
        if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(state)
                || SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(state)) {
            progressVo = new MigrateProgressVo(state, progress);
        }
    }

    /**
     * Creates the view only when the manager holds none, and otherwise reuses the current one. A
     * null layout or position leaves the current value unchanged.
     */
    public static void showFloatView(ViewGroup.LayoutParams rootlp, int[] pos) {
        if (FloatViewManager.getInstance().getCurrentView() == null) {
            MigrateFloatView mv = new MigrateFloatView(AppContext.getContext());
            FloatViewManager.getInstance().attachView(mv);
        }
        if (rootlp != null) {
            FloatViewManager.getInstance().updateLayoutParams(rootlp);
        }
        if (pos != null) {
            FloatViewManager.getInstance().updatePosition(pos);
        }
        FloatViewManager.getInstance().show();
    }

    /**
     * Only a running upload or download can become an error. Any other state returns here, so a
     * repeated error event does nothing.
     */
    private void showError(int progress) {
        if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(curState)) {
            setCurState(SyncStates.ViewState.SHOWERROR_WHENUPLOAD);
        } else if (SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(curState)) {
            setCurState(SyncStates.ViewState.SHOWERROR_WHENDOWNLOAD);
        } else {
            return;
        }
        // The state changes at once, and the drawing is posted to the main thread.
        handler.post(() -> {
            showErrorProgress(progress);
        });
    }

    private void updateProgress(int progress) {
        // Task progress is a percentage. For example, 45 becomes 0.45 for the ring's animated
        // fraction.
        final float pro = progress / 100F;
        if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(curState)
                || SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(curState)) {
            handler.post(() -> {
                setProgress(pro);
            });
        }
    }

    /**
     * Like showError, this moves only from a progress state, so a second completion event is
     * ignored.
     */
    private void showCompleted(int progress) {
        if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(curState)) {
            setCurState(SyncStates.ViewState.SHOWCOMPLETED_WHENUPLOAD);
        } else if (SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(curState)) {
            setCurState(SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD);
        } else {
            return;
        }
        handler.post(() -> {
            showCompletedProgress(progress);
        });
    }

    /**
     * Does nothing when no view is attached. Otherwise reset sets the view idle, removes the task
     * keys and dismisses the view.
     */
    public static void dismissFloatView() {
        if (FloatViewManager.getInstance().getCurrentView() == null) {
            return;
        }
        MigrateFloatView mv = ((MigrateFloatView) FloatViewManager.getInstance().getCurrentView());
        if (null != mv) {
            mv.reset();
        }
    }

    /**
     * Unregisters both migration task keys from the float manager and clears the manager's
     * progress tasks.
     */
    public static void removeTasks() {
        FloatViewManager.getInstance().removeTaskKeys("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY",
                "MIGRATE_DOWNLOADFROMCLOUD_TASKKEY");

        MigrateManager.getInstance().clearProgressTasks();
    }

    /**
     * Clears the state icon and any running animation, then loads the completion composition
     * synchronously from the assets before playing it.
     */
    private void playCompletedAnim() {
        stateView.setImageResource(android.R.color.transparent);
        animView.pauseAnimation();
        animView.removeAllAnimatorListeners();
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(
                animView.getContext(),
                "migrate_progress/completed_anim.json");
        animView.setImageAssetsFolder("migrate_progress/images/completed_img.png");
        animView.setComposition(result.getValue());
        animView.setVisibility(View.VISIBLE);
        animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the animation starts, the content is hidden and the task keys are removed.
                // The animation view stays visible after it ends.
                mainView.setVisibility(View.GONE);
                removeTasks();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animView.playAnimation();
        progressView.resetProgress();
    }

    private void showErrorState() {
        // Removes the task keys, then hides the ring and shows the error icon in the still-visible
        // mainView.
        removeTasks();
        progressView.setVisibility(View.GONE);
        VectorDrawableCompat vec = VectorDrawableCompat.create(getResources(), R.drawable.migrate_icon_progress_error, null);
        stateView.setImageDrawable(vec);
        progressView.resetProgress();
    }

    /**
     * From idle, the enter animation runs and its end listener moves SHOWENTER_WHENDOWNLOAD to
     * SHOWPROGRESS_WHENDOWNLOAD. Any other state shows the content at once and goes straight to
     * downloading. The state is set after the animation starts because the listener reads it only
     * at the end.
     */
    public static void startDownload(ViewGroup.LayoutParams lp, int[] pos) {
        showFloatView(lp, pos);
        MigrateFloatView mv = ((MigrateFloatView) FloatViewManager.getInstance().getCurrentView());
        if (SyncStates.ViewState.IDEL.equals(mv.getCurState())) {
            mv.playEnterAnim();
            mv.setCurState(SyncStates.ViewState.SHOWENTER_WHENDOWNLOAD);
        } else {
            mv.showViews();
            mv.setCurState(SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD);
        }
    }

    /**
     * From idle, the enter animation's end sees SHOWCOMPLETED_WHENDOWNLOAD and chains into the
     * completed animation. Otherwise the completed animation plays directly.
     */
    public static void finishDownload(ViewGroup.LayoutParams lp, int[] pos) {
        showFloatView(lp, pos);
        MigrateFloatView mv = ((MigrateFloatView) FloatViewManager.getInstance().getCurrentView());
        if (SyncStates.ViewState.IDEL.equals(mv.getCurState())) {
            mv.playEnterAnim();
            mv.setCurState(SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD);
        } else {
            mv.setCurState(SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD);
            mv.playCompletedAnim();
        }
    }

    /**
     * Upload version of startDownload, using the SHOWENTER_WHENUPLOAD and SHOWPROGRESS_WHENUPLOAD
     * states.
     */
    public static void startUpload(ViewGroup.LayoutParams lp, int[] pos) {
        showFloatView(lp, pos);
        MigrateFloatView mv = ((MigrateFloatView) FloatViewManager.getInstance().getCurrentView());
        if (SyncStates.ViewState.IDEL.equals(mv.getCurState())) {
            mv.playEnterAnim();
            mv.setCurState(SyncStates.ViewState.SHOWENTER_WHENUPLOAD);
        } else {
            mv.showViews();
            mv.setCurState(SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD);
        }
    }

    private void showViews() {
        mainView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public static void addTaskKeys() {
        // Registers both keys together, whichever transfer is starting.
        FloatViewManager.getInstance().addTaskKeys("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY",
                "MIGRATE_DOWNLOADFROMCLOUD_TASKKEY");
    }

    public MigrateFloatView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_migrate_floatv, this, true);
        animView = findViewById(R.id.migrate_float_animv);
        mainView = findViewById(R.id.migrate_float_mainv);
        stateView = findViewById(R.id.migrate_float_statev);
        progressView = findViewById(R.id.migrate_floatv_progressv);
        // Created once per view; every UI change caused by a task update goes through it.
        handler = new Handler(Looper.getMainLooper());
    }

    private void showErrorProgress(int progress) {
        // Sets the final progress value, then switches to the error icon, which also removes the
        // task keys.
        progressView.setProgress(progress);
        showErrorState();
    }

    private void setProgress(float pro) {
        progressView.animateProgress(pro);
    }

    private void showCompletedProgress(int progress) {
        progressView.setProgress(progress);
        // An upload completion leads to the leave animation and then a reset. A download
        // completion leads to the completed animation, which keeps the view attached.
        if (SyncStates.ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(curState)) {
            playLeaveAnim();
        } else if (SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(curState)) {
            playCompletedAnim();
        }
    }

    /**
     * Ends any animation and drops its listeners, sets the view idle, removes the task keys and
     * dismisses the view from the manager.
     */
    public void reset() {
        if (animView != null) {
            animView.cancelAnimation();
            animView.removeAllAnimatorListeners();
            animView.removeAllUpdateListeners();
        }
        setCurState(SyncStates.ViewState.IDEL);
        removeTasks();
        FloatViewManager.getInstance().dismiss();
    }

    /**
     * Leaves the state unchanged; callers set SHOWENTER_* or the download-completed state right
     * after, and onAnimationEnd reads it.
     */
    public void playEnterAnim() {
        stateView.setImageResource(android.R.color.transparent);
        mainView.setVisibility(View.GONE);
        animView.pauseAnimation();
        animView.removeAllAnimatorListeners();
        animView.setImageAssetsFolder("migrate_progress/images/enter_img.png");
        animView.setAnimation("migrate_progress/enter_anim.json");
        animView.setVisibility(View.VISIBLE);
        animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mainView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the enter animation, an entering state advances to the matching progress
                // state. A download-completed state set in the meantime chains into the completed
                // animation.
                showViews();
                if (SyncStates.ViewState.SHOWENTER_WHENUPLOAD.equals(curState)) {
                    setCurState(SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD);
                } else if (SyncStates.ViewState.SHOWENTER_WHENDOWNLOAD.equals(curState)) {
                    setCurState(SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD);
                }

                if (SyncStates.ViewState.SHOWCOMPLETED_WHENDOWNLOAD.equals(curState)) {
                    playCompletedAnim();
                }
            }
        });
        animView.playAnimation();
    }

    public void playLeaveAnim() {
        stateView.setImageResource(android.R.color.transparent);
        animView.pauseAnimation();
        animView.removeAllAnimatorListeners();
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(
                animView.getContext(),
                "migrate_progress/leave_anim.json");
        animView.setImageAssetsFolder("migrate_progress/images/leave_img.png");
        animView.setComposition(result.getValue());
        animView.setVisibility(View.VISIBLE);
        animView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // With SHOWLEAVE set, the dialog controller skips opening the progress dialog
                // while the view leaves.
                setCurState(SyncStates.ViewState.SHOWLEAVE);
                mainView.setVisibility(View.GONE);
                removeTasks();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting idle before reset makes reset's own setCurState(IDEL) return early, so
                // the idle state is posted only once.
                setCurState(SyncStates.ViewState.IDEL);
                animView.setVisibility(View.GONE);
                reset();
            }
        });
        animView.playAnimation();
        progressView.resetProgress();
    }

    public MigrateProgressVo getCurProgressVo() {
        return progressVo;
    }

    public SyncStates.ViewState getCurState() {
        return curState;
    }

    @Override
    public void onTasksUpdated(Set<MigrateTaskVo> tasks) {
        super.onTasksUpdated(tasks);

        // A null or empty set changes nothing after the base class has handled it.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        int progress;
        for (MigrateTaskVo vo : tasks) {
            // Negative progress is clamped to 0 and fractions are truncated. For example, -1 gives
            // 0 and 57.9 gives 57.
            if (vo.progress < 0.F) {
                progress = 0;
            } else {
                progress = ((int) vo.progress);
            }
            // Error and completion events go to helpers that check the state themselves. Plain
            // progress is drawn only while the matching progress state is active.
            if ("MIGRATE_UPLOAD_PROGRESS_FILE_TASKKEY".equals(vo.taskKey)) {
                if (SyncStates.EventType.UPLOAD_ERROR.equals(vo.state)) {
                    showError(progress);
                } else if (SyncStates.EventType.UPLOAD_COMPLETED.equals(vo.state)) {
                    showCompleted(progress);
                } else if (SyncStates.ViewState.SHOWPROGRESS_WHENUPLOAD.equals(curState)) {
                    //上传进行中
                    updateProgress(progress);
                }
            } else if ("MIGRATE_DOWNLOADFROMCLOUD_TASKKEY".equals(vo.taskKey)) {
                if (SyncStates.EventType.DOWNLOAD_ERROR.equals(vo.state)) {
                    showError(progress);
                } else if (SyncStates.EventType.DOWNLOAD_COMPLETED.equals(vo.state)) {
                    showCompleted(progress);
                    //下载完毕
                } else if (SyncStates.ViewState.SHOWPROGRESS_WHENDOWNLOAD.equals(curState)) {
                    //下载进行中
                    updateProgress(progress);
                }
            }

            // Runs after any state change above. After an error or completion no new snapshot is
            // built; the old one keeps its percent and carries the new state.
            updateProgressVo(curState, progress);
        }
    }

    public void setCurState(SyncStates.ViewState curState) {
        // An equal state returns early, so each change is published only once.
        if (this.curState.equals(curState)) {
            return;
        }
        this.curState = curState;
        if (progressVo == null) {
            // A first snapshot starts at 0 percent; later changes keep the percent and update only
            // the state.
            progressVo = new MigrateProgressVo(curState, 0);
        } else {
            progressVo.state = curState;
        }
        // postValue delivers on the main thread. When several states are posted before delivery,
        // observers see only the latest one.
        LiveDataBus.getInstance().with("DATABUSKEY_FLOATVSTATE", SyncStates.ViewState.class).postValue(this.curState);
    }
}
