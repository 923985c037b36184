/*
 * Draws heavy-font text over an outlined copy of itself. The copy is another HeavyFontTextView
 * built from the same attributes. It paints its glyphs with fill plus stroke in the stroke color
 * and may cast a drop shadow. It gets this view's text during onMeasure, is laid out in the same
 * box, and is drawn first so this view's fill sits inside the outline.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import art.color.planet.paint.R;

/**
 * 标准描边
 */
public class ShadowTextView extends HeavyFontTextView {

    private final float strokeWidth;
    private final float shadowY;
    private final int shadowColor;
    private final int strokeColor;
    private final boolean isShadow;

    private final HeavyFontTextView outlineTextView;

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index, with defaults in brackets: 4 stroke width (0), 3 stroke
        // color, 1 shadow offset (0), 2 shadow color, 0 shadow flag (true).
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView);
        strokeWidth = styles.getDimension(4, 0);
        strokeColor = styles.getColor(3, 0xFF316D3F);
        shadowY = styles.getDimension(1, 0);
        shadowColor = styles.getColor(2, 0x40000000);
        isShadow = styles.getBoolean(0, true);
        styles.recycle();

        outlineTextView = new HeavyFontTextView(context, attrs);
        init();
    }

    private void init() {
        TextPaint tp = outlineTextView.getPaint();
        tp.setStrokeWidth(strokeWidth);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setAntiAlias(true);
        outlineTextView.setTextColor(strokeColor);
        // Gravity is copied only once, here; later gravity changes on this view do not reach the
        // outline.
        outlineTextView.setGravity(getGravity());
        if (isShadow) {
            outlineTextView.setShadowLayer(1F, 0, shadowY, shadowColor);
        }
        outlineTextView.setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outerText = outlineTextView.getText();
        if (outerText == null || !outerText.equals(getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);

        // Widens the result by strokeWidth rounded to the nearest pixel to leave room for the
        // stroke, so 3.4 adds 3 and 3.6 adds 4. Height gets no such margin.
        int w = Math.max(getMeasuredWidth(), outlineTextView.getMeasuredWidth()) + (int) (strokeWidth + 0.5f);
        int h = Math.max(getMeasuredHeight(), outlineTextView.getMeasuredHeight());

        setMeasuredDimension(w, h);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Copies width and height into LinearLayout params with this view's gravity, whatever type
        // the parent is.
        LinearLayout.LayoutParams outlineParams = new LinearLayout.LayoutParams(params);
        outlineParams.gravity = getGravity();
        outlineTextView.setLayoutParams(outlineParams);
    }
}
