/*
 * Process-wide singleton that owns one FloatingMagnetView and moves it between content containers,
 * each held by weak reference. The usual order is customView, then attach to an activity or
 * container, then add; remove tears the view down on the main thread. A RefreshFloatVHelper starts
 * when the singleton is built, and its refresh batches are posted to the main thread. There they
 * reach the attached view and any registered ProgressChangeListener. Layout params and margin
 * edges are kept here so they can be reapplied each time the view moves to a new container.
 */
package art.color.planet.paint.ui.view.floatingview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Size;
import androidx.core.view.ViewCompat;

import art.color.planet.paint.module.migrate.v.RefreshFloatVHelper;
import art.color.planet.paint.module.migrate.v.vo.RefreshFloatViewVo;

import java.lang.ref.WeakReference;
import java.util.Set;

public class FloatingViewUtil implements IFloatingView {
    /**
     * Volatile so the double-checked locking in get() publishes a fully constructed instance.
     */
    private static volatile FloatingViewUtil mInstance;
    //视图
    private FloatingMagnetView mEnFloatingView;
    //容器
    private WeakReference<FrameLayout> mContainer;
    //布局参数
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Four margin values, kept so every later attach to a new container reapplies them.
     */
    private int[] marginEdge = null;
    private ProgressChangeListener progressChangeListener;

    public interface ProgressChangeListener {
        void refreshByVos(Set<RefreshFloatViewVo> vos);
    }

    public void addTimerRefreshTask(String... key) {
        refreshFloatVHelper.addTimerRefreshTaskKey(key);
    }

    public void removeTimerRefreshTask(String... key) {
        refreshFloatVHelper.removeTimerRefreshKey(key);
    }

    public void removeProgressChangeListener() {
        progressChangeListener = null;
    }
    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    private RefreshFloatVHelper refreshFloatVHelper = new RefreshFloatVHelper() {
        @Override
        protected void handlerRefreshVos(Set<RefreshFloatViewVo> refreshVos) {
            // Posting to the main looper means the view and listener are always touched on the UI
            // thread, whatever thread delivered the batch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Batches that arrive while the view is detached are skipped for the view, but
                    // the listener still receives them.
                    if (mEnFloatingView != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                        mEnFloatingView.refreshByVos(refreshVos);
                    }
                    if (progressChangeListener != null) {
                        progressChangeListener.refreshByVos(refreshVos);
                    }
                }
            });

        }
    };


    private FloatingViewUtil() {
        mLayoutParams = getParams();
        // Starts the helper when the singleton is first created, before any view or container
        // exists.
        refreshFloatVHelper.beginLoopReadProgress();
    }

    private void addViewToWindow(View view) {
        // Does nothing when no container was attached or its weak reference has been cleared.
        if (getContainer() == null) return;
        getContainer().addView(view);
    }


    private void ensureFloatingView() {
        synchronized (this) {
            // Adds the view only when one is set and not already attached. A view still attached
            // to some other window is left where it is.
            if (mEnFloatingView != null && !ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                mEnFloatingView.setLayoutParams(mLayoutParams);
                addViewToWindow(mEnFloatingView);
            }
        }
    }

    /**
     * Double-checked locking, so the lock is taken only while the instance is still null.
     */
    public static FloatingViewUtil get() {
        if (mInstance == null) {
            synchronized (FloatingViewUtil.class) {
                if (mInstance == null) {
                    mInstance = new FloatingViewUtil();
                }
            }
        }
        return mInstance;
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            // The decor view's content frame; any failure, including a failed cast, is logged and
            // yields null.
            return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private FrameLayout getContainer() {
        if (mContainer == null) {
            return null;
        }
        return mContainer.get();
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // By default the view wraps its content and sits in the bottom-start corner of the
        // container.
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        return params;
    }

    /**
     * 是否已有
     *
     * @return 容器中是否已有悬浮视图
     */
    private boolean isHave() {
        int count = getContainer().getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getContainer().getChildAt(i);
            if (view instanceof FloatingMagnetView) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FloatingViewUtil attach(Activity activity) {
        return attach(getActivityRoot(activity));
    }

    @Override
    public FloatingViewUtil attach(FrameLayout container) {
        // Moving the view takes it out of its old parent and reapplies the stored params and
        // margins before adding it, so each container gets the same layout.
        if (container != null && mEnFloatingView != null) {
            //重复添加同一个容器
            if (mEnFloatingView.getParent() == container) {
                return this;
            } else {
                //从旧的容器移除
                if (mEnFloatingView.getParent() != null) {
                    ((ViewGroup) mEnFloatingView.getParent()).removeView(mEnFloatingView);
                }
                if (mLayoutParams != null) {
                    mEnFloatingView.setLayoutParams(mLayoutParams);
                }

                if (marginEdge != null) {
                    mEnFloatingView.setMarginEdge(marginEdge);
                }

                mContainer = new WeakReference<>(container);
                addViewToWindow(mEnFloatingView);
                return this;
            }
        }
        // With no view set yet, or a null container, only the container is recorded; a later add()
        // puts the view into it. attach(null) leaves getContainer() returning null.
        mContainer = new WeakReference<>(container);
        return this;
    }

    @Override
    public FloatingViewUtil detach(Activity activity) {
        return detach(getActivityRoot(activity));
    }

    @Override
    public FloatingViewUtil detach(FrameLayout container) {
        // The view is removed only while it is attached.
        if (mEnFloatingView != null && container != null) {
            if (ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                container.removeView(mEnFloatingView);
            }
        }
        //如果当前对象是从属于该父容器的
        if (getContainer() == container) {
            mContainer = null;
        }
        return this;
    }

    @Override
    public FloatingViewUtil customView(FloatingMagnetView floatingView) {
        mEnFloatingView = floatingView;
        return this;
    }

    @Override
    public FloatingViewUtil layoutParams(ViewGroup.LayoutParams params) {
        // Also stored, so later attaches and add() use these params.
        mLayoutParams = params;
        if (mEnFloatingView != null) mEnFloatingView.setLayoutParams(mLayoutParams);
        return this;
    }

    /**
     * set MagnetViewListener
     *
     * @param listener listener
     * @return this
     */
    @Override
    public FloatingViewUtil listener(MagnetViewListener listener) {
        // The listener is not stored. With no view set it is dropped, so customView must come
        // first.
        if (mEnFloatingView != null) {
            mEnFloatingView.setMagnetViewListener(listener);
        }
        return this;
    }

    /**
     * @param marginEdge marginEdge
     * @return this
     */
    public FloatingViewUtil setMarginEdge(@Size(4) int[] marginEdge) {
        // Stored for later attach calls; applied now only when a view is set.
        this.marginEdge = marginEdge;
        if (mEnFloatingView != null) {
            mEnFloatingView.setMarginEdge(marginEdge);
        }
        return this;
    }


    @Override
    public FloatingViewUtil add() {
        ensureFloatingView();
        return this;
    }

    @Override
    public FloatingViewUtil remove() {
        // Runs later on the main thread, so getView() still returns the old view right after
        // remove() returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mEnFloatingView == null) {
                    return;
                }
                // The view is told first, then taken out of its container.
                mEnFloatingView.onRemove();
                if (ViewCompat.isAttachedToWindow(mEnFloatingView) && getContainer() != null) {
                    getContainer().removeView(mEnFloatingView);
                }
                // Cleared so later attach and add calls do nothing until customView supplies a new
                // view.
                mEnFloatingView = null;
            }
        });

        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return mEnFloatingView;
    }
}
