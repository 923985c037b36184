/*
 * Drives the splash screen through a LiveData stream of SplashState values that carry a loading
 * flag, a 0–1 progress and a finished flag. observeState picks between two paths: a first,
 * foreground launch animates progress toward 0.9 while EditorsChoiceLoader runs, and when its
 * callback fires finishAnimation runs progress to 1 and posts the finished state; any other call
 * posts a state without loading and posts a finished state after a configured delay. The progress
 * and finishing fields are shared by both animators, so the finishing animation always continues
 * from wherever the first one stopped.
 */
package art.color.planet.paint.storage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvara.app.config.ConfigApi;
import com.calvara.app.status.AppStatus;

public class SplashViewModel {

    /**
     * Static, so the loading path runs at most once per process; every later observeState call,
     * even from a new instance, takes the timed path.
     */
    private static boolean splashStarted = false;

    private MutableLiveData<SplashState> state = new MutableLiveData<>();
    private float progress = 0;
    /**
     * Set once finishing starts; it makes repeat finishAnimation calls return early and stops the
     * first animator from posting progress that would pull the bar backwards.
     */
    private boolean finishing = false;
    private EditorsChoiceLoader editorsChoiceLoader;

    private void finishAnimation() {
        if (finishing) {
            return;
        }
        finishing = true;
        // Starts from the current progress, so if the loader returns when progress is 0.6 the bar
        // moves 0.6 to 1 over 300 ms rather than jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, 1).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fl = (float) animation.getAnimatedValue();
                progress = fl;
                state.postValue(new SplashState(true, fl, false));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state is posted separately with finished true, because the update
                // listener always posts finished false.
                progress = 1;
                state.postValue(new SplashState(true, 1, true));
            }
        });
        animator.start();
    }

    private void startLoading() {
        state.postValue(new SplashState(true, 0, false));
        // Stops at 0.9, leaving the last stretch for finishAnimation, so the bar never shows
        // complete before the loader callback has run.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0.9f).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (finishing) {
                    return;
                }
                float fl = (float) animation.getAnimatedValue();
                progress = fl;
                state.postValue(new SplashState(true, fl, false));
            }
        });
        animator.start();
        editorsChoiceLoader = new EditorsChoiceLoader();
        // 8000 and the callback go to the loader; the callback clears the field and runs the
        // finishing animation.
        editorsChoiceLoader.requestEditorsChoice(8000, new Runnable() {
            @Override
            public void run() {
                editorsChoiceLoader = null;
                finishAnimation();
            }
        });
    }

    public LiveData<SplashState> observeState() {
        if (AppStatus.isForeground() && !splashStarted) {
            splashStarted = true;
            startLoading();
        } else {
            // postValue delivers on the main thread, and if several posts arrive before delivery
            // only the last is seen.
            state.postValue(new SplashState(false, 0, false));
            // The no-argument Handler binds to the calling thread's Looper, so this call needs a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    state.postValue(new SplashState(false, 0, true));
                }
            }, ConfigApi.getInt(4000, "Application", "SplashTime"));
        }
        return state;
    }

    /**
     * Immutable value for one emitted splash state; toString is only used for display.
     */
    public static class SplashState {
        private boolean showLoading;
        private float progress;
        private boolean finished;

        public SplashState(boolean showLoading, float progress, boolean finished) {
            this.showLoading = showLoading;
            this.progress = progress;
            this.finished = finished;
        }

        public boolean getFinished() {
            return finished;
        }

        public float getProgress() {
            return progress;
        }

        public boolean getShowLoading() {
            return showLoading;
        }

        @Override
        public String toString() {
            return "State{" +
                    "showLoading=" + showLoading +
                    ", progress=" + progress +
                    ", finished=" + finished +
                    '}';
        }
    }
}
