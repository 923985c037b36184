package art.color.planet.paint.paint.svg;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * How a view box is fitted into a viewport, as the SVG preserveAspectRatio attribute says. Only the
 * SVG default is needed: "xMidYMid meet", the whole view box scaled uniformly to fit and centred.
 */
public class PreserveAspectRatio {
    public static final PreserveAspectRatio X_MID_Y_MID_MEET = new PreserveAspectRatio();

    private PreserveAspectRatio() {
    }

    /**
     * Sets matrix to map viewBox into the viewport (left, top, width, height). Example: a
     * 0 0 100 50 box in a 300 x 300 viewport is scaled by 3 and moved down 75.
     */
    void fit(RectF viewBox, float left, float top, float width, float height, Matrix matrix) {
        float scale = Math.min(width / viewBox.width(), height / viewBox.height());
        float dx = left + (width - viewBox.width() * scale) / 2f - viewBox.left * scale;
        float dy = top + (height - viewBox.height() * scale) / 2f - viewBox.top * scale;
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }
}
