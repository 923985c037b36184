/*
 * Draws a colour swatch as a two-colour checkerboard with rounded corners, an optional border in
 * the second colour, and a small marker bitmap in the bottom-right corner while selected. The
 * checkerboard is a repeating BitmapShader on checkerPaint, rebuilt by rebuildCheckerShader
 * whenever setColors runs or the view size changes, and onDraw paints the whole view with that
 * paint. Colours start from PaintBackgroundHint in the constructor. radius is read at each draw.
 * unitWidth is read only when the shader is rebuilt, so a change to either shows up only on a
 * later redraw or rebuild.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.PaintBackgroundHint;
import art.color.planet.paint.utils.UiUtils;

public class ColorSwatchView extends View {
    private Paint checkerPaint;
    private int firstColor;
    private int secondColor;
    private int radius = UiUtils.dpToPx(4);
    /**
     * Side of one checker cell in pixels; the shader tile is a square twice this size, holding two
     * cells of each colour.
     */
    private int unitWidth = UiUtils.dpToPx(24);
    private Shader shader;
    private BitmapFactory.Options decodeOptions;
    private Bitmap selectBitmap;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth = UiUtils.dpToPx(1);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF selectRect;
    private boolean showSelected = false;
    private boolean showBorder = true;


    public ColorSwatchView(@NonNull Context context) {
        this(context, null);
    }

    public ColorSwatchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSwatchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shader = new Shader();
        // Field initializers, including borderPaint and unitWidth, have already run here, so
        // setColors can build the shader straight away.
        setColors(PaintBackgroundHint.getFirstColor(), PaintBackgroundHint.getSecondColor());
        decodeOptions = new BitmapFactory.Options();
        // With inScaled the resource is decoded at the screen density; the next step resizes it to
        // a fixed 18 dp square anyway.
        decodeOptions.inScaled = true;
        selectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.high_right, decodeOptions);
        setSelectBitmapSize(UiUtils.dpToPx(18));
        selectRect = new RectF();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(secondColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Uses separate x and y factors, so the result is exactly size by size pixels and the aspect
     * ratio is not kept. Example: a 36x24 bitmap with size 18 gives scales 0.5 and 0.75. The
     * scaled copy replaces selectBitmap, and passing true turns on bitmap filtering while scaling.
     */
    private void setSelectBitmapSize(int size) {
        int width = selectBitmap.getWidth();
        int height = selectBitmap.getHeight();
        float scaleWidth = ((float) size) / width;
        float scaleHeight = ((float) size) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // Scale the bitmap
        selectBitmap = Bitmap.createBitmap(selectBitmap, 0, 0, width, height, matrix, true);
    }

    public boolean isShowSelected() {
        return showSelected;
    }

    public void setColors(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        borderPaint.setColor(secondColor);
        rebuildCheckerShader();
    }

    /**
     * Builds a fresh Paint on every call and sets it as the software layer paint, so the view's
     * layer is drawn in software. The tile is RGB_565, which has no alpha channel, so the alpha of
     * either colour is not kept in the tile. REPEAT in both directions tiles it from the view
     * origin. Example: unitWidth 24 dp gives a 48 dp tile with the first colour at top-left and
     * bottom-right.
     */
    public void rebuildCheckerShader() {
        checkerPaint = new Paint();
        checkerPaint.setAntiAlias(true);
        checkerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        setLayerType(LAYER_TYPE_SOFTWARE, checkerPaint);
        final Bitmap inputMask = Bitmap.createBitmap(
                unitWidth * 2,
                unitWidth * 2,
                Bitmap.Config.RGB_565);
        final Canvas maskCanvas = new Canvas(inputMask);
        // 左上第一个格子
        checkerPaint.setColor(firstColor);
        maskCanvas.drawRect(0, 0, unitWidth, unitWidth, checkerPaint);
        // 右下第一个格子
        maskCanvas.drawRect(unitWidth, unitWidth, unitWidth * 2, unitWidth * 2, checkerPaint);
        // 右上方第二种颜色
        checkerPaint.setColor(secondColor);
        maskCanvas.drawRect(unitWidth, 0, unitWidth * 2, unitWidth, checkerPaint);
        // 左下格子
        maskCanvas.drawRect(0, unitWidth, unitWidth, unitWidth * 2, checkerPaint);
        this.shader = new BitmapShader(
                inputMask,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        checkerPaint.setShader(shader);
    }

    public int getFirstColor() {
        return firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // White fill first, so the corners left outside the rounded rectangle show white rather
        // than whatever lies behind the view.
        canvas.drawColor(Color.WHITE);
        // The drawRoundRect overload taking float coordinates exists only from API 21; older
        // devices get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, checkerPaint);
            if (showBorder) {
                // The stroke is centred on its path, so insetting by half the stroke width keeps
                // the whole border inside the view. Example: a 2 px border is drawn along a
                // rectangle inset by 1 px.
                canvas.drawRoundRect(borderWidth / 2f, borderWidth / 2f,
                        getWidth() - borderWidth / 2f,
                        getHeight() - borderWidth / 2f, radius, radius, borderPaint);
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), checkerPaint);
            if (showBorder) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            }
        }
        // The marker is drawn at its stored pixel size, flush with the bottom-right corner, on top
        // of the checkerboard and border.
        if (showSelected) {
            int w = selectBitmap.getWidth();
            int h = selectBitmap.getHeight();
            selectRect.set(getWidth() - w, getHeight() - h, getWidth(), getHeight());
            canvas.drawBitmap(selectBitmap, null, selectRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding here applies any unitWidth set since the last rebuild.
        rebuildCheckerShader();
    }

    public void setIsShowSelected(boolean showSelected) {
        // invalidate forces onDraw to run again so the marker appears or disappears straight away.
        this.showSelected = showSelected;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setUnitWidth(int unitWidth) {
        this.unitWidth = unitWidth;
    }
}
