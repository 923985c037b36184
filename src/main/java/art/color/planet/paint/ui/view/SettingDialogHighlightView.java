/*
 * Draws a two-color checkerboard inside a rounded rectangle, with an optional border and an
 * optional check icon in the bottom-right corner. setColors stores the pair, sets the border to
 * the second color and rebuilds the tiled pattern through createPattern, which onSizeChanged also
 * runs again. The constructor starts from the colors given by HighlightBgUtils and pre-scales the
 * icon bitmap once, so onDraw only reads the prepared paints and bitmap.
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
import art.color.planet.paint.utils.HighlightBgUtils;
import art.color.planet.paint.utils.DensityUtils;

public class SettingDialogHighlightView extends View {

    //方格的边长
    private int unitWidth = DensityUtils.dp2px(24);

    private int firstColor;//第一个颜色
    private int secondColor;//第二个颜色
    private Paint patternPaint;//画笔
    private Shader patternShader = new Shader();

    private int borderColor = 0;   //边缘线颜色
    private int borderWidth = DensityUtils.dp2px(1);   //边缘线宽度
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);     //边缘画笔
    /**
     * Corner radius used only on API 21 and above; older versions draw square corners.
     */
    private int radius = DensityUtils.dp2px(4);

    private boolean showSelected = false;         //是否展示选中图片，默认不展示
    private boolean showBorder = true;

    private Bitmap selectBitmap;                 //选中图片资源
    private BitmapFactory.Options decodeOptions;
    private RectF selectRect;                     //选中位图在画布上绘制区域

    public SettingDialogHighlightView(@NonNull Context context) {
        this(context, null);
    }

    public SettingDialogHighlightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingDialogHighlightView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setColors(HighlightBgUtils.getPaintHintColorFirst(), HighlightBgUtils.getPaintHintColorSecond());//初始化画笔颜色
        decodeOptions = new BitmapFactory.Options();
        // With inScaled set, the decoder scales the drawable to the screen density before
        // setSelectBitmapSize resizes it to 18dp.
        decodeOptions.inScaled = true;
        selectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.high_right, decodeOptions);//初始化选中位图
        setSelectBitmapSize(DensityUtils.dp2px(18));
        selectRect = new RectF();

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(secondColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * 设置选中图标尺寸（画布上）
     */
    private void setSelectBitmapSize(int wh) {
        // Scales the icon to a wh by wh square whatever its aspect ratio and replaces
        // selectBitmap; for example, a 54 by 54 pixel icon with wh of 36 gets a scale of about
        // 0.67 on both axes.
        int w = selectBitmap.getWidth();
        int h = selectBitmap.getHeight();
        float wSize = wh * 1.0f;
        float hSize = wh * 1.0f;
        float scaleWidth = wSize / w;
        float scaleHeight = hSize / h;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        selectBitmap = Bitmap.createBitmap(selectBitmap, 0, 0, w, h, matrix, true);
    }

    public boolean isShowSelected() {
        return showSelected;
    }

    public void setColors(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;

        borderPaint.setColor(secondColor);

        createPattern();
    }

    public void createPattern() {
        patternPaint = new Paint();
        patternPaint.setAntiAlias(true);
        patternPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The pattern paint is built anew on every call, and the view is switched to a software
        // layer each time.
        setLayerType(View.LAYER_TYPE_SOFTWARE, patternPaint);

        // The tile holds firstColor in its top-left and bottom-right squares and secondColor in
        // the other two, so REPEAT tiling on both axes gives a checkerboard aligned to the view's
        // top-left.
        Bitmap bit = Bitmap.createBitmap(unitWidth * 2, unitWidth * 2, Bitmap.Config.RGB_565);
        Canvas patternCanvas = new Canvas(bit);
        patternPaint.setColor(firstColor);
        patternCanvas.drawRect(0, 0, unitWidth, unitWidth, patternPaint);
        patternCanvas.drawRect(unitWidth, unitWidth, unitWidth * 2, unitWidth * 2, patternPaint);
        patternPaint.setColor(secondColor);
        patternCanvas.drawRect(unitWidth, 0, unitWidth * 2, unitWidth, patternPaint);
        patternCanvas.drawRect(0, unitWidth, unitWidth, unitWidth * 2, patternPaint);

        patternShader = new BitmapShader(bit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        patternPaint.setShader(patternShader);
    }

    public int getFirstColor() {
        return firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // White is painted first, so the area outside the rounded corners shows white.
        canvas.drawColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, patternPaint);
            if (showBorder) {
                // The border rectangle is inset by half the stroke width because a stroke is
                // centered on its path; with a 3px stroke the edges sit at 1.5px, so the whole
                // line stays inside the view.
                canvas.drawRoundRect(borderWidth / 2f,
                        borderWidth / 2f, getWidth() - (borderWidth / 2f),
                        getHeight() - (borderWidth / 2f), radius, radius, borderPaint);
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), patternPaint);
            if (showBorder) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            }
        }

        //showSelected为true时绘制右下角选中图标
        if (showSelected) {
            int w = selectBitmap.getWidth();
            int h = selectBitmap.getHeight();
            // The icon keeps its pre-scaled size and is pinned to the bottom-right corner: in a
            // 120 by 120 view, a 54px icon covers 66 to 120 on both axes.
            selectRect.set(getWidth() - w, getHeight() - h, getWidth(), getHeight());
            canvas.drawBitmap(selectBitmap, null, selectRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pattern is rebuilt on each size change, but the tile size depends only on unitWidth,
        // not on the view size.
        createPattern();
    }

    public void setIsShowSelected(boolean showSelected) {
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
