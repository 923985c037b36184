/*
 * Passes a click on to onSafeClick only when the listener's ClickThrottle grants tryAcquire, and
 * drops it otherwise.
 */
package art.color.planet.paint.ui.view;

import android.view.View;

import art.color.planet.paint.utils.ClickThrottle;

/**
 * 带防抖功能的点击监听器基类
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Each listener creates its own throttle, so two listeners never share throttling state.
     */
    private final ClickThrottle throttle;

    public ThrottledClickListener() {
        this.throttle = new ClickThrottle();
    }

    /**
     * The interval is handed to ClickThrottle unchanged.
     */
    public ThrottledClickListener(int interval) {
        this.throttle = new ClickThrottle(interval);
    }

    @Override
    public void onClick(View v) {
        if (!throttle.tryAcquire()) {
            return;
        }
        onSafeClick(v);
    }

    /**
     * 实现这个方法来处理点击事件
     */
    protected abstract void onSafeClick(View v);
}
