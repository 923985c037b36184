/*
 * Vibrates the device for a given number of milliseconds when the user's vibration switch allows
 * it. The switch is stored under one key and is on by default; isVibrationEnabled reads it and
 * setVibrationEnabled writes it.
 */
package art.color.planet.paint.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

public class VibrationHelper {

    /**
     * A missing stored value counts as enabled.
     */
    public static boolean isVibrationEnabled() {
        return KeyValueStore.getInstance().getBoolean("vibrator_switch", true);
    }

    public static void setVibrationEnabled(boolean enable) {
        KeyValueStore.getInstance().putBoolean("vibrator_switch", enable);
    }

    public static void vibrate(long duration) {
        if (isVibrationEnabled()) {
            // Android O and later need a VibrationEffect, which requires a positive duration;
            // older versions take the duration directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationEffect);
            } else {
                Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(duration);
            }
        }

    }

}
