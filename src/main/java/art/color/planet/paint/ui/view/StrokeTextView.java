/*
 * A TextView that, when a stroke color is set, draws its text twice: first as an outline in the
 * stroke color, then filled in the normal text color on top. Stroke settings come from XML
 * attributes, applied only when the color attribute is present, or from setStroke.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.R;

@Deprecated
public class StrokeTextView extends AppCompatTextView {

    private float strokeWidth;
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;


    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // attribute indices: 0 color, 1 join style, 2 miter, 3 width
            if (typedArray.hasValue(0)) {
                // Without explicit attributes the width defaults to 1 px, the miter to 10 and the
                // join to code 0 (MITER). A join code outside 0–2 leaves the join null.
                float strokeWidth = typedArray.getDimensionPixelSize(3, 1);
                int strokeColor = typedArray.getColor(0, Color.BLACK);
                float strokeMiter = typedArray.getDimensionPixelSize(2, 10);
                Paint.Join join = null;
                int strokeJoinStyle = typedArray.getInt(1, 0);
                switch (strokeJoinStyle) {
                    case 0:
                        join = Paint.Join.MITER;
                        break;
                    case 1:
                        join = Paint.Join.BEVEL;
                        break;
                    case 2:
                        join = Paint.Join.ROUND;
                        break;
                }
                this.setStroke(strokeWidth, strokeColor, join, strokeMiter);
            }
            typedArray.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The normal text color is saved before the outline pass swaps in the stroke color, and
        // restored afterwards. The fill pass is drawn over the outline and covers its inner half,
        // so about half of strokeWidth shows outside the glyphs.
        int color = getCurrentTextColor();
        if(strokeColor != null){
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(color);
        }
        super.onDraw(canvas);
    }


    /**
     * setStroke only stores the values; they take effect on the next draw.
     */
    public void setStroke(float strokeWidth, int strokeColor, Paint.Join strokeJoin, float strokeMiter) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokeJoin = strokeJoin;
        this.strokeMiter = strokeMiter;
    }

}
