/*
 * Click listener that ignores clicks while its helper reports clicks as disabled and passes the
 * others to the subclass's onProtectClick.
 */
package art.color.planet.paint.ui.view;

import android.view.View;

import art.color.planet.paint.utils.CLickProtectUtils;

// 防双击的onclickListener
public abstract class ProtectiveOnClickListener implements View.OnClickListener {
    private final CLickProtectUtils.ClickProtectHelper clickProtectHelper;

    public ProtectiveOnClickListener() {
        this.clickProtectHelper = new CLickProtectUtils.ClickProtectHelper();
    }

    /**
     * @param clickProtectInternalTime 点击保护间隔
     */
    public ProtectiveOnClickListener(int clickProtectInternalTime) {
        clickProtectHelper = new CLickProtectUtils.ClickProtectHelper(clickProtectInternalTime);
    }

    @Override
    public void onClick(View v) {
        // Each listener builds its own helper, so throttling is per listener instance and not
        // shared across views.
        if (!clickProtectHelper.isClickEnable()) {
            return;
        }
        onProtectClick(v);
    }

    protected abstract void onProtectClick(View v);
}
