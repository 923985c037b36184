/*
 * Lets the user pan and pinch-zoom an image behind a fixed crop rectangle while keeping that
 * rectangle covered. setImageBitmap stores the rectangle in screen coordinates and builds an
 * initial matrix that centres the image on it. onTouch feeds each event to a ScaleGestureDetector
 * and pans by how far the pointers' average position moves. onScale applies a clamped zoom around
 * the focus point. After each change checkBorder slides the image so that no edge sits inside the
 * rectangle, and the getters read scale and translation back from the matrix.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.paint.utils.UiUtils;

public class DragAndScaleView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    private float minScale = 1.0F;
    /**
     * minScale and maxScale are overwritten by initTranslateAndScale. maxScale only ever grows
     * there, because each update takes the larger of the old value and the new scale.
     */
    private float maxScale = 16.0F;

    /**
     * The one transform for the image, mutated in place by panning, zooming and setup.
     */
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleGestureDetector;

    private float lastX;
    private float lastY;
    private int lastPointerCount;

    /**
     * Stays null until setImageBitmap provides a rectangle. Until then checkBorder does nothing
     * and panning is unlimited.
     */
    private Rect screenCropRect;

    public DragAndScaleView(Context context) {
        this(context, null);
    }

    public DragAndScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragAndScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);

        // Averaging all pointers gives a single centroid, so a two-finger drag pans too.
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;

        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        // Adding or lifting a finger moves the centroid, so the anchor is reset to avoid a jump.
        // Example: one finger at x=100 and a second landing at 300 move the centroid to 200;
        // without the reset the image would leap 100px.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }

        lastPointerCount = pointerCount;

        // getAction is not masked, so pointer-down and pointer-up events of extra fingers match no
        // case and only update the centroid bookkeeping.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;

                if (getDrawable() != null) {
                    matrix.postTranslate(dx, dy);
                    checkBorder();
                    setImageMatrix(matrix);
                }

                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the count makes the first event of the next gesture re-anchor lastX and
                // lastY.
                lastPointerCount = 0;
                break;
        }

        return true;
    }

    private void checkBorder() {
        if (getDrawable() == null) {
            return;
        }

        if (screenCropRect == null) {
            return;
        }

        RectF rect = getMatrixRectF();

        float deltaX = 0;
        float deltaY = 0;

        // Only one horizontal correction applies. If the left edge is inside the rectangle it is
        // pulled out first, so an image narrower than the rectangle ends up aligned to the left.
        // Example: a rectangle from 0 to 1080 and an image whose left edge is at 40 give deltaX
        // -40.
        if (rect.left > screenCropRect.left) {
            deltaX = screenCropRect.left - rect.left;
        } else if (rect.right < screenCropRect.right) {
            deltaX = screenCropRect.right - rect.right;
        }

        // The vertical rule mirrors the horizontal one, and the top edge takes priority over the
        // bottom.
        if (rect.top > screenCropRect.top) {
            deltaY = screenCropRect.top - rect.top;
        } else if (rect.bottom < screenCropRect.bottom) {
            deltaY = screenCropRect.bottom - rect.bottom;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    private RectF getMatrixRectF() {
        // Maps the drawable's intrinsic bounds through the matrix to get its current on-screen
        // rectangle. With no drawable the result is an empty rectangle at the origin.
        RectF rf = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rf.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rf);
        }
        return rf;
    }

    public float getMatrixScale() {
        matrix.getValues(matrixValues);
        // Index 0 is the x scale. Since only uniform scales and translations are applied, it
        // equals the zoom factor.
        return matrixValues[0];
    }

    public float getMatrixTransX() {
        matrix.getValues(matrixValues);
        // Indices 2 and 5 of the 3x3 matrix hold the x and y translation.
        return matrixValues[2];
    }

    public float getMatrixTransY() {
        matrix.getValues(matrixValues);
        return matrixValues[5];
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scaleFactor = detector.getScaleFactor();
        float scale = getMatrixScale();

        boolean scaleAble = false;
        // Zooming in is allowed only while at or below maxScale, and zooming out only while at or
        // above minScale. The checks below then trim the factor to the limit.
        if (scaleFactor > 1 && scale <= maxScale) {
            scaleAble = true;
        } else if (scaleFactor < 1 && scale >= minScale) {
            scaleAble = true;
        }

        if (scaleAble) {
            // 将缩放结果限制在 minScale 与 maxScale 之间
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scale * scaleFactor > maxScale) {
                // Example: scale 15 with a factor of 1.2 would reach 18, so the factor becomes
                // 16/15 ≈ 1.067 and lands exactly on 16.
                scaleFactor = maxScale / scale;
            }

            // Scaling about the focus point keeps the spot between the fingers fixed on screen.
            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            checkBorder();
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public void setImageBitmap(Bitmap bitmap, Rect screenCropRect) {
        super.setImageBitmap(bitmap);
        // The rectangle must be stored before setup runs, because initTranslateAndScale reads it.
        this.screenCropRect = screenCropRect;
        initTranslateAndScale();
    }

    // 初始化缩放比例和图片位置
    private void initTranslateAndScale() {
        Drawable d = getDrawable();

        // 如果drawable或者screenCropRect为null，则返回
        if (null == d) {
            return;
        }
        if (screenCropRect == null) {
            return;
        }

        // 获取drawable的宽高
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        // 初始化图片的缩放比例
        float scale;

        // 如果drawable是竖屏，宽度比高度小，那么就需要按比例缩放宽度
        if (dw <= dh) {
            if (UiUtils.isTablet(getContext())) {
                // 初始按屏幕宽度铺满；minScale为图片宽度等于裁剪框宽度时的比例
                scale = UiUtils.getScreenWidth(getContext()) * 1.0F / dw;
                this.minScale = this.screenCropRect.width() * 1.0F / dw;
                this.maxScale = Math.max(Math.max(scale, this.minScale), this.maxScale);
            } else {
                // On phones the initial scale and minScale are both the fit to the crop width, so
                // the image cannot shrink below that width.
                scale = screenCropRect.width() * 1.0F / dw;
                this.minScale = scale;
                this.maxScale = Math.max(scale, this.maxScale);
            }
        } else { // 如果drawable是横屏，高度比宽度小，那么就需要按比例缩放高度
            // For a landscape image the height is fitted to the crop height, and the extra width
            // extends past both sides.
            scale = screenCropRect.height() * 1.0F / dh;
            this.minScale = scale;
            this.maxScale = Math.max(scale, this.maxScale);
        }

        // 根据缩放比例对矩阵进行缩放
        matrix.setScale(scale, scale);

        // 计算出图片的位置
        float tx = screenCropRect.left - (dw * scale - screenCropRect.width()) / 2;
        // Centres the scaled image on the rectangle. Example: rectangle (0,252)-(1080,1332) and a
        // 1000x1500 image at scale 1.08 give 1080x1620, so tx = 0 and ty = 252 - 270 = -18.
        float ty = screenCropRect.top - (dh * scale - screenCropRect.height()) / 2;

        // 根据图片的位置对矩阵进行平移
        matrix.postTranslate(tx, ty);

        // 设置图片的矩阵
        setImageMatrix(matrix);
    }
}
