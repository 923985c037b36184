/*
 * Draws text over a stroked copy of itself that also carries the shadow. The copy is built from
 * the same attributes and style. It is measured with the same specs, laid out in the same box,
 * given this view's text only during onMeasure, and drawn first in onDraw. When the stroke width
 * is positive, the copy paints fill plus stroke in the stroke color and takes the XML shadow,
 * which is then removed from this view so the shadow appears once, behind the outline.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.R;
import art.color.planet.paint.utils.UiUtils;

public class StrokeShadowTextView extends AppCompatTextView {

    private final float strokeWidth;
    @ColorInt
    private final int strokeColor;
    private final AppCompatTextView strokeTextView;

    public StrokeShadowTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike ShadowTextView, the measured size is not widened for the stroke.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = strokeTextView.getText();
        if (text == null || !text.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Both views hold the same params object.
        strokeTextView.setLayoutParams(params);
    }

    public StrokeShadowTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeShadowTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StrokeShadowTextView);
            // Attributes are read by index: 1 width (default 1dp), 0 color (default 0xFF316D3F).
            strokeWidth = styles.getDimension(1, UiUtils.dpToPx(1));
            strokeColor = styles.getColor(0, 0xFF316D3F);
            styles.recycle();
        } else {
            strokeWidth = UiUtils.dpToPx(1);
            strokeColor = 0xFF316D3F;
        }

        strokeTextView = new AppCompatTextView(context, attrs, defStyleAttr);
        strokeTextView.setBackground(null);

        // With a width of zero or less, the copy keeps the text color and shadow from the shared
        // attributes, and this view keeps its own shadow too.
        if (strokeWidth > 0) {
            strokeTextView.setTextColor(strokeColor);
            strokeTextView.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            TextPaint tp = strokeTextView.getPaint();
            tp.setStyle(Paint.Style.FILL_AND_STROKE);
            tp.setStrokeWidth(strokeWidth);

            // Cleared only after the copy has read the radius, offsets and color.
            setShadowLayer(0, 0, 0, 0);
        }
    }

}
