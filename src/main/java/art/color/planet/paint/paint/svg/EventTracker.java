package art.color.planet.paint.paint.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import art.color.planet.paint.utils.PaintBackgroundHint;

/**
 * Follows the user's choice of highlight colours. The unpainted paths of the selected colour are
 * filled with hatchShader, a two-colour checkerboard made from the pair saved in
 * PaintBackgroundHint (the same pattern HighlightView previews). The settings screens call a track
 * method right after saving a new pair, so the next redraw of the painting uses it.
 */
public class EventTracker {
    /**
     * Side of one checkerboard square, in document units: the shader is applied on canvases that
     * already carry the document-to-picture matrix, so the squares grow with the zoom like the
     * paths do.
     */
    private static final int HATCH_UNIT = 8;

    public static Shader hatchShader = createHatchShader();

    /**
     * A pair was picked on the highlight selection screen.
     */
    public static void trackHighlightSelected() {
        hatchShader = createHatchShader();
    }

    /**
     * A pair was picked in the painting's settings dialog.
     */
    public static void trackBackgroundColorChanged() {
        hatchShader = createHatchShader();
    }

    /**
     * First colour on the diagonal squares, second colour on the others, repeated in both
     * directions.
     */
    private static Shader createHatchShader() {
        Bitmap tile = Bitmap.createBitmap(2 * HATCH_UNIT, 2 * HATCH_UNIT, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(PaintBackgroundHint.getFirstColor());
        canvas.drawRect(0, 0, HATCH_UNIT, HATCH_UNIT, paint);
        canvas.drawRect(HATCH_UNIT, HATCH_UNIT, 2 * HATCH_UNIT, 2 * HATCH_UNIT, paint);
        paint.setColor(PaintBackgroundHint.getSecondColor());
        canvas.drawRect(HATCH_UNIT, 0, 2 * HATCH_UNIT, HATCH_UNIT, paint);
        canvas.drawRect(0, HATCH_UNIT, HATCH_UNIT, 2 * HATCH_UNIT, paint);
        return new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
