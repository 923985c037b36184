package art.color.planet.paint.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import art.color.planet.paint.utils.ViewUtils;

/**
 * Base of the app's themed dialogs. Showing is skipped when the hosting Activity is already
 * finishing, and dismissing a dialog whose window is gone is ignored, so both can be called from
 * late callbacks.
 */
public class SafeDialog extends Dialog {

    public SafeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        Activity activity = ViewUtils.findActivity(getContext());
        if (activity != null && activity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // The window was already detached together with its Activity.
        }
    }
}
