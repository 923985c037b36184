package art.color.planet.paint.utils.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A Toast whose show() never throws; a toast that cannot be shown, for example because its window
 * token is gone, is dropped.
 */
public class SafeToast {

    private final Toast toast;

    private SafeToast(Toast toast) {
        this.toast = toast;
    }

    public static SafeToast makeText(Context context, CharSequence text, int duration) {
        return new SafeToast(Toast.makeText(context, text, duration));
    }

    public View getView() {
        return toast.getView();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        try {
            toast.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        toast.cancel();
    }
}
