/*
 * Calls `Canvas.save(int)` and reads `MATRIX_SAVE_FLAG` through reflection, looked up once in a
 * static initializer. Lookup or call failures are rethrown as the original throwable.
 */
package art.color.planet.paint.paint.svg;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

class CanvasSaveCompat {
    static final int matrixSaveFlag;
    private static final Method saveMethod;

    static {
        try {
            Class<Canvas> canvasClass = Canvas.class;
            Field matrixSaveFlagField = canvasClass.getField("MATRIX_SAVE_FLAG");
            matrixSaveFlag = (Integer) matrixSaveFlagField.get(null);
            saveMethod = canvasClass.getMethod("save", Integer.TYPE);
        } catch (Throwable t) {
            // A lookup failure makes loading the class itself fail.
            throw asRuntimeException(t);
        }
    }

    static void save(Canvas canvas, int canvasSaveFlags) {
        try {
            saveMethod.invoke(canvas, canvasSaveFlags);
        } catch (Throwable t) {
            throw asRuntimeException(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @NonNull
    private static RuntimeException asRuntimeException(@NonNull Throwable t) {
        Objects.requireNonNull(t, "t");
        return (RuntimeException) sneakyThrow(t);
    }
}
