/*
 * Draws the dimmed overlay of a photo crop screen and leaves a transparent square in it. All
 * geometry is computed once in the constructor from the screen size, not from the view's measured
 * size. The square sits 30% of the way down the height left over beside it. A semi-transparent
 * band covers the area above it, a drawable fills half of the space below, and an opaque bar fills
 * the rest. onDraw paints these areas and then erases the square; the getters expose the square to
 * other views.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

/**
 * 裁剪框
 */
public class CropView extends AppCompatImageView {
    private Paint paint;
    private Rect cropRect, topRect;
    private Rect bottomRect;
    private Drawable middleDrawable;

    private Xfermode clearXfermode;
    private static final float TOP_PERCENT = 0.3F;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initRect(context);
    }

    private void init() {
        // Gives the view its own layer so the CLEAR pass erases only this view's pixels, letting
        // the content behind it show through the square.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    private void initRect(Context context) {
        int width = UiUtils.getScreenWidth(context);
        int height = UiUtils.getScreenHeight(context);
        // Tablets get a square capped at photo_crop_length and centred horizontally. Other
        // devices use the full screen width as the side.
        if (UiUtils.isTablet(context)) {
            int minSize = getResources().getDimensionPixelSize(R.dimen.photo_crop_length);
            int cropLength = Math.min(minSize, width);
            // Example with photo_crop_length 1200 on a 1600x2560 screen: cropLength 1200, space
            // 1360, cropTop 408, cropLeft 200, which gives a square from (200,408) to (1400,1608).
            int space = (height - cropLength);
            int cropTop = (int) (space * TOP_PERCENT);
            int cropLeft = (width - cropLength) / 2;
            cropRect = new Rect(cropLeft, cropTop, cropLeft + cropLength, cropTop + cropLength);
            topRect = new Rect(0, 0, width, cropRect.bottom);

            middleDrawable = getResources().getDrawable(R.drawable.photo_crop_bg);
            int middleBottom = (int) (cropRect.bottom + (height - cropRect.bottom) / 2);
            middleDrawable.setBounds(new Rect(0, cropRect.bottom, width, middleBottom));

            bottomRect = new Rect(0, middleBottom, width, height);
        } else {
            // Example on a 1080x1920 screen: cropTop is (1920-1080)*0.3 = 252, so the square spans
            // 252 to 1332. middleBottom is 1332 + 588/2 = 1626, and the opaque bar covers 1626 to
            // 1920.
            int cropTop = (int) ((height - width) * TOP_PERCENT);
            cropRect = new Rect(0, cropTop, width, cropTop + width);
            topRect = new Rect(0, 0, width, cropRect.top);

            middleDrawable = getResources().getDrawable(R.drawable.photo_crop_bg);
            // middleBottom lies halfway between the square's bottom and the bottom of the screen.
            int middleBottom = (int) (cropRect.bottom + (height - cropRect.bottom) / 2);
            middleDrawable.setBounds(new Rect(0, cropRect.bottom, width, middleBottom));

            bottomRect = new Rect(0, middleBottom, width, height);
        }
    }

    /**
     * cropRect is assigned in every constructor path, so this and the getters below never see
     * null. They report screen coordinates.
     */
    public Rect getRect() {
        return cropRect;
    }

    public int getRectBottom() {
        return cropRect.bottom;
    }

    public int getRectHeight() {
        return cropRect.bottom - cropRect.top;
    }

    public int getRectLeft() {
        return cropRect.left;
    }

    public int getRectRight() {
        return cropRect.right;
    }

    public int getRectTop() {
        return cropRect.top;
    }

    public int getRectWidth() {
        return cropRect.right - cropRect.left;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared across draws and the previous draw left CLEAR set on it, so the
        // xfermode must be reset first.
        paint.setXfermode(null);
        paint.setColor(getResources().getColor(R.color.black_70_transparent));
        canvas.drawRect(topRect, paint);
        middleDrawable.draw(canvas);
        paint.setColor(getResources().getColor(R.color.black_100_transparent));
        canvas.drawRect(bottomRect, paint);
        // Drawn last so it erases everything inside the square, including the bands and the image
        // drawn by super.onDraw.
        paint.setXfermode(clearXfermode);
        canvas.drawRect(cropRect, paint);
    }
}
