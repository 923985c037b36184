/*
 * Paints a colour swatch: a repeating two-colour checkerboard clipped to a rounded rectangle, an
 * optional stroked border, then a shading bitmap multiplied over the whole view, and a badge in
 * the bottom-right corner when selected. The constructor reads the styled sizes first because
 * building the checkerboard tile depends on unitWidth. The setters only store values and never
 * invalidate. radius, shadowWidth and the selection are read on the next onDraw, but a new
 * unitWidth only takes effect once setColors or createShader runs again.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.PaintBackgroundHint;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

public class HighlightView extends View {

    private boolean selected = false;
    private int radius;
    private int shadowWidth;
    private int strokeWidth;
    private Paint paint;
    private Shader shader;
    private int firstColor;
    private int secondColor;

    private int unitWidth;
    private Bitmap selectedBitmap;
    private int strokeColor;
    private RectF selectedRect;
    private Bitmap shadowBitmap;
    private boolean hasBorder;
    private Bitmap noShadowBitmap;
    private Xfermode xfermode;
    private RectF bounds;
    private Paint borderPaint;

    public HighlightView(@NonNull Context context) {
        this(context , null);
    }

    public boolean isShowSelected() {
        return selected;
    }

    /**
     * Stores both checker colours and rebuilds the tile and the fill paint at once, so unitWidth
     * must already hold its final value.
     */
    public void setColors(int i, int i2) {

        firstColor = i;
        secondColor = i2;

        createShader();
    }

    // Builds a two-color checkerboard tile that is repeated over the view.
    public void createShader() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        // The tile is two cells square: unitWidth 24dp gives a 48dp tile with firstColor at
        // top-left and bottom-right. unitWidth must be positive or createBitmap throws. RGB_565
        // keeps no alpha, so translucent colours become opaque.
        final Bitmap shaderBit = Bitmap.createBitmap(2 * unitWidth, 2 * unitWidth, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shaderBit);
        paint.setColor(firstColor);
        canvas.drawRect(0, 0, unitWidth, unitWidth, paint);
        canvas.drawRect(unitWidth, unitWidth, 2 * unitWidth, 2 * unitWidth, paint);
        paint.setColor(secondColor);
        canvas.drawRect(unitWidth, 0, 2 * unitWidth, unitWidth, paint);
        canvas.drawRect(0, unitWidth, unitWidth, 2 * unitWidth, paint);

        shader = new BitmapShader(shaderBit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a shadow, the white fill backs the strip on the right and bottom that the swatch
        // leaves free for the shadow bitmap.
        if(shadowWidth > 0) {
            canvas.drawColor(Color.WHITE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(0, 0, getWidth() - shadowWidth, getHeight() - shadowWidth,
                    radius, radius, paint);
            if (hasBorder) {
                // A stroke is centred on its path, so this inset keeps it inside the swatch:
                // strokeWidth 6 gives an inset of 4, and the stroke spans 1 to 7 pixels in from
                // each edge.
                canvas.drawRoundRect(strokeWidth / 1.5f, strokeWidth / 1.5f,
                        getWidth() - strokeWidth / 1.5f - shadowWidth,
                        getHeight() - strokeWidth / 1.5f - shadowWidth,
                        radius, radius, borderPaint);
            }
        } else {
            // The float drawRoundRect overload needs API 21, so older devices get square corners,
            // and the border is drawn without an inset.
            canvas.drawRect(0, 0, getWidth() - shadowWidth, getHeight() - shadowWidth, paint);
            if (hasBorder) {
                canvas.drawRect(0, 0, getWidth() - shadowWidth, getHeight() - shadowWidth,
                        borderPaint);
            }
        }
        // MULTIPLY darkens the swatch with the overlay's shading. The mode is cleared right after
        // so that the next frame's fill draws normally.
        paint.setXfermode(xfermode);
        bounds.set(0, 0, getWidth(), getHeight());
        // The overlay is stretched over the full view, including the shadow strip. The shadow
        // variant is picked only when that strip was reserved.
        if(shadowWidth > 0) canvas.drawBitmap(shadowBitmap, null, bounds, paint);
        else canvas.drawBitmap(noShadowBitmap, null, bounds, paint);
        paint.setXfermode(null);
        if(selected) {
            int w = selectedBitmap.getWidth();
            int h = selectedBitmap.getHeight();
            // Places the badge at its native size, 6.4dp in from the swatch's bottom-right corner,
            // so it stays clear of the shadow strip.
            int l = getWidth() - w - shadowWidth - UiUtils.dpToPx(6.4f);
            int t = getHeight() - h - shadowWidth - UiUtils.dpToPx(6.4f);
            selectedRect.set(l, t, l + w, t + h);
            canvas.drawBitmap(selectedBitmap, null, selectedRect, null);
        }
    }

    public void setIsShowSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
    }

    public HighlightView(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                art.color.planet.paint.R.styleable.HighlightView, 0, 0);
        // Attributes are read by position in the styleable array: 0 radius, 1 shadow width, 2
        // border flag, 3 stroke colour, 4 stroke width, 5 checker cell size (24dp by default).
        radius = ta.getDimensionPixelOffset(0, 0);
        unitWidth = ta.getDimensionPixelOffset(5, UiUtils.dpToPx(24));
        shadowWidth = ta.getDimensionPixelOffset(1, 0);
        strokeWidth = ta.getDimensionPixelOffset(4, 0);
        strokeColor = ta.getColor(3, 0);
        hasBorder = ta.getBoolean(2, false);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        shader = new Shader();
        setColors(PaintBackgroundHint.getFirstColor(), PaintBackgroundHint.getSecondColor());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at the drawable's own pixel size without density scaling. Each bitmap is still
        // scaled into its destination rect when drawn.
        opts.inScaled = false;
        selectedBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                R.drawable.highlight_selected, opts);
        shadowBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                R.drawable.select_color_bg_shadow, opts);
        noShadowBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                R.drawable.select_color_bg_no_shadow, opts);
        selectedRect = new RectF();
        bounds = new RectF();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(strokeColor);
        borderPaint.setStrokeWidth(strokeWidth);

    }
}
