/*
 * ImageView that draws its image with rounded corners by erasing the corner areas after the normal
 * draw. The radius comes from a styled attribute, and a missing or non-positive value draws the
 * image unchanged. Otherwise onDraw renders into an offscreen layer, punches out four corner
 * wedges with a CLEAR-mode paint and composites the layer back, so the corners become transparent
 * rather than painted over.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.paint.R;

public class RoundRectImageView extends AppCompatImageView {

    private final float roundCorner;
    private final Path clipPath = new Path();
    private final RectF rectF = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundRectImageView(@NonNull Context context) {
        this(context, null);
    }

    public RoundRectImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.r1, defStyleAttr, 0);
        try {
            // corner radius attribute
            roundCorner = ta.getDimension(1, -1);
        } finally {
            ta.recycle();
        }

        // CLEAR mode makes every pixel the paint covers fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundCorner <= 0) {
            super.onDraw(canvas);
            return;
        }

        // The offscreen layer limits the CLEAR erasing to this image's pixels rather than the
        // shared canvas beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(null, null);
        } else {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        }

        super.onDraw(canvas);

        // top-left corner
        clipPath.reset();
        // Each wedge runs from the view corner to the start of a quarter arc of radius
        // roundCorner, then back. For the top-left with a radius of 20, it goes from (0,0) to
        // (0,20), arcs to (20,0) and closes, covering only the area outside the arc.
        clipPath.moveTo(0, 0);
        rectF.set(0, 0, roundCorner * 2, roundCorner * 2);
        clipPath.arcTo(rectF, -180, 90);
        clipPath.close();
        canvas.drawPath(clipPath, paint);

        // top-right corner
        clipPath.reset();
        clipPath.moveTo(getWidth(), 0);
        rectF.set(getWidth() - roundCorner * 2, 0, getWidth(), roundCorner * 2);
        clipPath.arcTo(rectF, -90, 90);
        clipPath.close();
        canvas.drawPath(clipPath, paint);

        // bottom-right corner
        clipPath.reset();
        clipPath.moveTo(getWidth(), getHeight());
        rectF.set(getWidth() - roundCorner * 2, getHeight() - roundCorner * 2, getWidth(), getHeight());
        clipPath.arcTo(rectF, 0, 90);
        clipPath.close();
        canvas.drawPath(clipPath, paint);

        // bottom-left corner
        clipPath.reset();
        clipPath.moveTo(0, getHeight());
        rectF.set(0, getHeight() - roundCorner * 2, roundCorner * 2, getHeight());
        clipPath.arcTo(rectF, 90, 90);
        clipPath.close();
        canvas.drawPath(clipPath, paint);

        // Restoring composites the layer, with its erased corners, onto the canvas.
        canvas.restore();
    }
}
