/*
 * Draws an image span with the drawable's vertical center on the center of the text around it,
 * using the paint's font metrics rather than the baseline.
 */
package art.color.planet.paint.ui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 文字与图标居中对齐
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline y plus (ascent + descent) / 2 is the text's middle, and the drawable is lifted
        // by half its height. For example, y = 100, ascent = -40, descent = 10 and bounds bottom =
        // 30 give 85 - 15 = 70, so the image spans 70 to 100.
        int transY = (y + y + fm.descent + fm.ascent) / 2 - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
