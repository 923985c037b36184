package art.color.planet.paint.ui.view.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import art.color.planet.paint.module.migrate.v.PollingTaskMonitor;
import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide holder of one float view that moves between the content frames of the activities.
 * The container is held weakly so a finished activity's layout is not kept alive. While task keys
 * are registered, their progress is polled and handed to the view and the progress listener on
 * the main thread.
 */
public class FloatViewManager {

    public interface MigrateProgressListener {
        void onProgressUpdate(Set<MigrateTaskVo> tasks);
    }

    private static volatile FloatViewManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<TaskListener> taskListeners = new CopyOnWriteArraySet<>();
    private FloatViewBase floatView;
    private WeakReference<FrameLayout> container;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Left, top, right and bottom distances the view keeps from the container's edges.
     */
    private int[] marginEdges;
    private MigrateProgressListener progressListener;

    private final PollingTaskMonitor taskMonitor = new PollingTaskMonitor() {
        @Override
        protected void onTasksUpdated(Set<MigrateTaskVo> tasks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A detached view is skipped, but the listener is still notified.
                    FloatViewBase view = floatView;
                    if (view != null && ViewCompat.isAttachedToWindow(view)) {
                        view.onTasksUpdated(tasks);
                    }
                    if (progressListener != null) {
                        progressListener.onProgressUpdate(tasks);
                    }
                }
            });
        }
    };

    private FloatViewManager() {
        taskMonitor.start();
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    public FloatViewBase getCurrentView() {
        return floatView;
    }

    public FloatViewBase getFloatView() {
        return getCurrentView();
    }

    /**
     * Makes the view the current float view. It appears in the container on the next show or
     * attach. Tapping it tells the task listeners to show its details.
     */
    public void attachView(final FloatViewBase view) {
        if (floatView != null && floatView != view) {
            removeFromParent(floatView);
        }
        floatView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TaskListener listener : taskListeners) {
                    listener.onViewShown(view);
                }
            }
        });
    }

    public void updateLayoutParams(ViewGroup.LayoutParams params) {
        layoutParams = params;
        applyLayoutParams();
    }

    public void setLayoutParams(FrameLayout.LayoutParams params) {
        updateLayoutParams(params);
    }

    public void setMargins(int[] margins) {
        marginEdges = margins;
        applyLayoutParams();
    }

    public void updateMargins(int[] margins) {
        setMargins(margins);
    }

    public void updateMarginEdges(int[] margins) {
        setMargins(margins);
    }

    public void updatePosition(int[] margins) {
        setMargins(margins);
    }

    /**
     * Adds the current view to the remembered container, unless it is already there.
     */
    public void show() {
        FrameLayout root = getContainer();
        if (root == null || floatView == null || floatView.getParent() == root) {
            return;
        }
        removeFromParent(floatView);
        applyLayoutParams();
        root.addView(floatView);
    }

    public void show(Activity activity) {
        attach(activity);
    }

    public void hide(Activity activity) {
        detach(activity);
    }

    /**
     * Remembers the activity's content frame as the container and moves the current view there.
     */
    public void attach(Activity activity) {
        FrameLayout root = getActivityRoot(activity);
        if (root == null) {
            return;
        }
        container = new WeakReference<>(root);
        show();
    }

    /**
     * Takes the view out of the activity's content frame. The container is forgotten only if it
     * is the remembered one, so detaching an old activity after attaching a new one keeps the new.
     */
    public void detach(Activity activity) {
        FrameLayout root = getActivityRoot(activity);
        if (root == null) {
            return;
        }
        if (floatView != null && floatView.getParent() == root) {
            root.removeView(floatView);
        }
        if (getContainer() == root) {
            container = null;
        }
    }

    /**
     * Drops the current view at once; its removal from the container and the listeners' callback
     * are posted to the main thread.
     */
    public void dismiss() {
        final FloatViewBase view = floatView;
        if (view == null) {
            return;
        }
        floatView = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFromParent(view);
                for (TaskListener listener : taskListeners) {
                    listener.onViewDismissed(view);
                }
            }
        });
    }

    public void addTaskKeys(String... keys) {
        taskMonitor.addKeys(keys);
    }

    public void removeTaskKeys(String... keys) {
        taskMonitor.removeKeys(keys);
    }

    public void addTaskListener(TaskListener listener) {
        taskListeners.add(listener);
    }

    public void addProgressListener(MigrateProgressListener listener) {
        progressListener = listener;
    }

    public void removeProgressListener() {
        progressListener = null;
    }

    private FrameLayout getContainer() {
        return container == null ? null : container.get();
    }

    private static FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }

    private static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Without params of its own the view wraps its content at the bottom-end corner. The margin
     * edges keep it at least that far from each edge of the container.
     */
    private void applyLayoutParams() {
        if (floatView == null) {
            return;
        }
        FrameLayout.LayoutParams params;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) layoutParams);
        } else if (layoutParams != null) {
            params = new FrameLayout.LayoutParams(layoutParams);
            params.gravity = Gravity.BOTTOM | Gravity.END;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        }
        if (marginEdges != null) {
            params.setMargins(Math.max(params.leftMargin, marginEdges[0]),
                    Math.max(params.topMargin, marginEdges[1]),
                    Math.max(params.rightMargin, marginEdges[2]),
                    Math.max(params.bottomMargin, marginEdges[3]));
        }
        floatView.setLayoutParams(params);
    }
}
