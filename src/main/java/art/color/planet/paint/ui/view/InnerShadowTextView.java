/*
 * Draws text with an inner shadow. The normal text is drawn first. A shadow-coloured copy of the
 * text is then drawn into an off-screen bitmap, and a blurred, offset copy of the same glyphs
 * punches it out; the remaining rim is drawn on top. Shadow settings come only from XML attributes
 * read in init. onSizeChanged builds the bitmap and canvas that onDraw needs, so no shadow is
 * drawn before the first size change or when the shadow colour attribute is absent.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.R;

public class InnerShadowTextView extends AppCompatTextView {

    /**
     * Reused on each draw as both source and destination of the bitmap copy, so the bitmap lands
     * 1:1 at the view's origin.
     */
    private Rect rect = new Rect();

    /**
     * Null unless the shadow colour attribute is set; while null, onSizeChanged allocates nothing
     * and onDraw behaves like a plain text view.
     */
    private ShadowParams innerShadow;

    private Canvas tempCanvas;
    private Bitmap tempBitmap;
    private PorterDuffXfermode porterDuffXfermode;
    private BlurMaskFilter blurMaskFilter;

    public InnerShadowTextView(Context context) {
        super(context);
        init(null);
    }

    public InnerShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public InnerShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    //初始化
    public void init(AttributeSet attrs) {
        if(attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.InnerShadowTextView);
            // attribute indices: 0 shadow color, 1 dx, 2 dy, 3 blur radius
            if(ta.hasValue(0)){
                innerShadow = new ShadowParams(
                        ta.getDimensionPixelSize(3, 0),
                        ta.getDimensionPixelOffset(1, 0),
                        ta.getDimensionPixelOffset(2, 0),
                        ta.getColor(0, Color.BLACK));
            }
            ta.recycle();
        }
        // Mask filters such as BlurMaskFilter are not supported by hardware-accelerated drawing on
        // older API levels, so the view renders through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    //重写onDraw
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(innerShadow != null && tempBitmap != null && tempCanvas != null) {

            if (porterDuffXfermode == null) {
                porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            }
            if (blurMaskFilter == null) {
                // Built once from the shadow params and cached; blurRadius is the dimension
                // attribute converted to pixels.
                blurMaskFilter = new BlurMaskFilter(innerShadow.blurRadius, BlurMaskFilter.Blur.NORMAL);
            }

            int originTextColor = getCurrentTextColor();

            //正常绘制文字
            setTextColor(innerShadow.shadowColor);
            super.onDraw(tempCanvas);

            //绘制阴影
            setTextColor(Color.BLACK);
            getPaint().setXfermode(porterDuffXfermode);
            getPaint().setMaskFilter(blurMaskFilter);

            tempCanvas.save();
            tempCanvas.translate(innerShadow.offsetX, innerShadow.offsetY);
            super.onDraw(tempCanvas);
            tempCanvas.restore();

            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(tempBitmap, rect, rect, null);

            // The bitmap is cleared and the text colour, xfermode and mask filter are reset, so
            // the next frame starts from an empty layer and the base text is drawn without the
            // shadow effects.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            setTextColor(originTextColor);
            getPaint().setXfermode(null);
            getPaint().setMaskFilter(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(innerShadow != null && w > 0 && h > 0) {
            // A new bitmap matching the view size is made on every size change; the canvas is
            // reused and only rebound to it.
            tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (tempCanvas == null) {
                tempCanvas = new Canvas();
            }
            tempCanvas.setBitmap(tempBitmap);
        }
    }

    public static class ShadowParams {
        float blurRadius;
        float offsetX;
        float offsetY;
        int shadowColor;

        public ShadowParams(float blurRadius, float offsetX, float offsetY, int shadowColor) {
            this.blurRadius = blurRadius;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.shadowColor = shadowColor;
        }
    }
}
