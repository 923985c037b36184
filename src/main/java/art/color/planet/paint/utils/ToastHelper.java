/*
 * Shows short text toasts from anywhere through the application context. One shared toast is kept,
 * so each new message cancels the previous one instead of queueing behind it. Every public show
 * method funnels into showMessageWithDurationAndPosition, which cancels, builds and styles a fresh
 * toast, optionally moves it, and then shows it.
 */
package art.color.planet.paint.utils;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import art.color.planet.paint.utils.toast.SafeToast;

import com.calvara.app.core.AppContext;

public class ToastHelper {

    /**
     * Holds the most recently built toast. It is replaced on each show and used by cancelToast.
     */
    private static SafeToast currentToast;

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * Centers the message text at 14 dp when the toast exposes a standard message view. With no
     * view, the toast keeps its default look.
     */
    private static void prepareToast(String message, int duration) {
        currentToast = SafeToast.makeText(AppContext.getContext(), message, duration);
        if (currentToast.getView() == null) {
            return;
        }
        TextView v = (TextView) currentToast.getView().findViewById(android.R.id.message);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * A null position keeps the system default placement.
     */
    private static void applyPosition(ToastPosition toastPosition) {
        if (toastPosition != null && currentToast != null) {
            currentToast.setGravity(toastPosition.gravity, toastPosition.xOffset, toastPosition.yOffset);
        }
    }

    public static void showResId(@StringRes final int strResId) {
        showResIdWithDuration(strResId, Toast.LENGTH_SHORT);
    }

    public static void showResIdWithDuration(@StringRes final int strResId, final int duration) {
        showMessageWithDuration(AppContext.getContext().getString(strResId), duration);
    }

    public static void showResIdWithPosition(@StringRes final int strResId, final ToastPosition toastPosition) {
        showMessageWithPosition(AppContext.getContext().getString(strResId), toastPosition);
    }

    public static void showMessage(final String msg) {
        showMessageWithDuration(msg, Toast.LENGTH_SHORT);
    }

    public static void showMessageWithDuration(final String msg, final int duration) {
        showMessageWithDurationAndPosition(msg, duration, null);
    }

    /**
     * Cancel must come before prepareToast, because prepareToast overwrites currentToast and the
     * old toast could no longer be reached.
     */
    public static void showMessageWithDurationAndPosition(final String msg, final int duration, @Nullable final ToastPosition toastPosition) {
        cancelToast();
        prepareToast(msg, duration);
        applyPosition(toastPosition);
        currentToast.show();
    }

    public static void showMessageWithPosition(final String msg, @Nullable final ToastPosition toastPosition) {
        showMessageWithDurationAndPosition(msg, Toast.LENGTH_SHORT, toastPosition);
    }

    /**
     * Gravity takes Gravity constants; the offsets are passed to setGravity unchanged.
     */
    public static class ToastPosition {
        int gravity;
        int xOffset;
        int yOffset;

        // xOffset and yOffset unit is px
        public ToastPosition(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }
    }
}
