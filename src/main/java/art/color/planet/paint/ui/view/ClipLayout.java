/*
 * Clips everything this FrameLayout draws to the alpha of a mask drawable read from the ClipLayout
 * styleable attributes. The constructor loads that drawable and prepares a DST_IN paint.
 * dispatchDraw paints the drawable into an alpha-only bitmap sized to the view, draws the children
 * into an offscreen layer, then draws the bitmap over them. Only the pixels under opaque parts of
 * the mask survive.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import art.color.planet.paint.R;

public class ClipLayout extends FrameLayout {

    private Matrix maskMatrix;
    private Paint maskPaint;
    private Bitmap maskBitmap;
    private Drawable maskDrawable;
    /**
     * A non-empty state set, used only to force a real state change on a drawable whose current
     * state is empty.
     */
    private static final int[] checkedState = new int[]{16842912};
    private static final int[] emptyState = new int[0];

    public ClipLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskMatrix = new Matrix();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClipLayout,
                defStyleAttr, 0);
        try {
            Drawable maskDrawable = null;
            // Index 0 of the styleable array holds the mask resource id, and -1 marks it as
            // absent.
            int mask = typedArray.getResourceId(0,
                    -1);
            if (mask != -1) {
                maskDrawable = AppCompatResources.getDrawable(context, mask);
                if (maskDrawable != null) {
                    this.maskDrawable = maskDrawable;
                }
            }

            if (maskDrawable != null) {
                applyVectorDrawableWorkaround(maskDrawable);
            }
        } finally {
            typedArray.recycle();
        }

        // DST_IN keeps the pixels already in the layer and scales them by the mask's alpha; the
        // mask's own colour is ignored.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    // On API 21 a VectorDrawable needs a state change before it draws correctly.
    private void applyVectorDrawableWorkaround(@NonNull Drawable scrimDrawable) {
        if (Build.VERSION.SDK_INT == 21
                && "android.graphics.drawable.VectorDrawable".equals(scrimDrawable.getClass().getName())) {
            reapplyDrawableState(scrimDrawable);
        }
    }

    private void reapplyDrawableState(Drawable drawable) {
        // Moves through a different state and then back, so setState sees two real changes. A
        // drawable with state goes through the empty set, and one without goes through
        // checkedState. Restoring originalState last leaves it unchanged.
        int[] originalState = drawable.getState();
        if (originalState != null && originalState.length != 0) {
            drawable.setState(emptyState);
        } else {
            drawable.setState(checkedState);
        }
        drawable.setState(originalState);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A bitmap cannot be created with a zero dimension, so a view without a size draws its
        // children unmasked.
        if (width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
        } else {
            // The mask is rendered at the current size and reused until the size changes.
            if (maskBitmap == null || maskBitmap.getWidth() != width
                    || maskBitmap.getHeight() != height) {
                // With no mask drawable the new bitmap stays fully transparent, so the DST_IN pass
                // clears every child pixel.
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
                if (maskDrawable != null) {
                    maskDrawable.setBounds(0, 0, width, height);
                    Canvas maskCanvas = new Canvas(maskBitmap);
                    maskDrawable.draw(maskCanvas);
                }
            }
            // The layer isolates the DST_IN pass so it affects only the children and not what lies
            // behind the view. restore() then composites the masked result back, so this save, the
            // draw and the restore must stay in this order.
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.saveLayer(null, null);
            } else {
                canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            }
            super.dispatchDraw(canvas);
            // maskMatrix is never changed after construction, so the mask is drawn unscaled at the
            // origin and matches the bitmap, which already spans the view.
            canvas.drawBitmap(maskBitmap, maskMatrix, maskPaint);
            canvas.restore();
        }
    }
}
