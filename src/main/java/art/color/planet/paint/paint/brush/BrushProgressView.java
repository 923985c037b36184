/*
 * Draws a horizontal progress bar: a white background over the full height, a beige track, a
 * gradient fill whose length follows progress, and a brush bitmap that slides along with the fill.
 * While progress is above zero, it prints the remaining percentage (100 minus progress in percent)
 * to the right of the track and hides the close button; otherwise it shows the button. Sizes are
 * fixed in the constructor for tablet or phone, size-dependent positions are set in onSizeChanged,
 * and setProgress stores the value and triggers a redraw.
 */
package art.color.planet.paint.paint.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.view.fontview.FontLoader;
import art.color.planet.paint.utils.UiUtils;

public class BrushProgressView extends FrameLayout {

    private final Bitmap thumbBitmap;
    private final int startColor = Color.parseColor("#1086F3");
    private final int endColor = Color.parseColor("#4CE699");
    private final Paint barPaint;
    private final Paint textPaint;
    private final AppCompatImageView closeButton;
    private int viewWidth, viewHeight;
    private LinearGradient progressGradient;
    private int strokeWidth;
    private int textSize;
    private Paint trackPaint;
    private float progress = 0f;
    private int closeSize;
    private Rect thumbRect;
    private RectF barRect;
    private int paddingStart;
    private int rightMargin;
    private int barOffset;
    private int thumbWidth, thumbHeight;
    private int thumbBottomMargin;
    private int closeGap;
    private int percentGap;
    private int percentTextSize;
    private int textOffset;

    public BrushProgressView(@NonNull Context context) {
        this(context, null);
    }

    public BrushProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Dimensions must be set first: the paints below read strokeWidth and textSize, and the
        // close button's layout params read closeSize.
        initDimensions(context);

        // Like any ViewGroup, FrameLayout is flagged to skip onDraw; clearing the flag lets the
        // bar be drawn.
        setWillNotDraw(false);

        trackPaint = new Paint();
        trackPaint.setColor(Color.WHITE);

        barPaint = new Paint();
        barPaint.setColor(startColor);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#313C5E"));
        textPaint.setTypeface(FontLoader.loadTypeface(getContext().getApplicationContext(), FontLoader.FontStyle.DEMIBOLD));
        textPaint.setTextSize(textSize);

        barRect = new RectF();

        thumbRect = new Rect();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Loads the bitmap at its pixel size without density scaling; onDraw scales it into
        // thumbRect.
        options.inScaled = false;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.painting_icon_brush, options);

        closeButton = new AppCompatImageView(context);
        closeButton.setImageResource(R.drawable.common_close_normal);
        closeButton.setLayoutParams(new LayoutParams(closeSize, closeSize));
        addView(closeButton);
    }

    private void initDimensions(Context context) {
        boolean isBigScreen = UiUtils.isTablet(context);
        strokeWidth = UiUtils.dpToPx(isBigScreen ? 34f : 26f);
        closeSize = UiUtils.dpToPx(isBigScreen ? 48f : 38f);
        paddingStart = isBigScreen ? UiUtils.dpToPx(16f) : UiUtils.dpToPx(12f);
        rightMargin = isBigScreen ? UiUtils.dpToPx(16f) : UiUtils.dpToPx(8f);
        barOffset = isBigScreen ? UiUtils.dpToPx(18f) : UiUtils.dpToPx(12f);
        thumbWidth = UiUtils.dpToPx(isBigScreen ? 62f : 37f);
        thumbHeight = UiUtils.dpToPx(isBigScreen ? 75f : 46f);
        thumbBottomMargin = UiUtils.dpToPx(isBigScreen ? 21f : 17f);
        textSize = UiUtils.dpToPx(isBigScreen ? 28f : 18f);
        percentGap = UiUtils.dpToPx(isBigScreen ? 35f : 22f);
        percentTextSize = UiUtils.dpToPx(isBigScreen ? 20f : 13f);
        closeGap = UiUtils.dpToPx(isBigScreen ? 24f : 14f);
        textOffset = UiUtils.dpToPx(isBigScreen ? 3f : 2f);
    }

    private void layoutThumb(int barEndX) {
        // The thumb moves from paddingStart by progress times the span the fill uses, so at
        // progress 1 its left edge is at barEndX - strokeWidth / 2.
        thumbRect.left = (int) (paddingStart + (progress * (barEndX - paddingStart - strokeWidth / 2f)));
        thumbRect.right = thumbRect.left + thumbWidth;
        thumbRect.bottom = viewHeight - thumbBottomMargin;
        thumbRect.top = thumbRect.bottom - thumbHeight;
    }

    private String getProgressText() {
        // Shows what remains, truncated: progress 0.25 gives 75 and 1 gives 0.
        return String.valueOf((int) (100 - Math.max(0.01f, progress) * 100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // trackPaint's stroke width equals the view height (set in onSizeChanged), so this line
        // paints the whole view white.
        canvas.drawLine(0, viewHeight / 2f, viewWidth, viewHeight / 2f, trackPaint);

        barPaint.setColor(Color.parseColor("#EFE7D7"));
        // The gradient shader from the previous frame has to be cleared, or it would replace this
        // colour on the track.
        barPaint.setShader(null);
        // The track stops short of the close button's space and gap, where the percentage text is
        // drawn.
        int barEndX = viewWidth - rightMargin - closeSize - closeGap;
        canvas.drawLine(paddingStart + strokeWidth / 2f, viewHeight / 2f, barEndX, viewHeight / 2f, barPaint);

        barPaint.setShader(progressGradient);
        // Round caps extend strokeWidth / 2 past each end, which is why both lines start half a
        // stroke in from paddingStart.
        canvas.drawLine(paddingStart + strokeWidth / 2f, viewHeight / 2f,
                paddingStart + strokeWidth / 2f + progress * (barEndX - paddingStart - strokeWidth / 2f),
                viewHeight / 2f, barPaint);

        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            layoutThumb(barEndX);
            canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
        }

        if (progress > 0) {
            // Visibility is switched while drawing, so it follows the last progress drawn.
            closeButton.setVisibility(GONE);

            textPaint.setTextSize(textSize);
            int textX = barEndX + UiUtils.dpToPx(8f) + strokeWidth / 2;
            int offset = 0;
            // A single digit, such as 0 at full progress, is shifted right (10 dp, 14 dp on
            // tablets) toward the % sign, which stays at the fixed offset percentGap.
            if (getProgressText().length() < 2) {
                boolean showSmallDigitOffset = UiUtils.isTablet(getContext());
                offset = UiUtils.dpToPx(showSmallDigitOffset ? 14f : 10f);
            }
            canvas.drawText(getProgressText(), textX + offset,
                    viewHeight / 2f + textSize / 2f - textOffset, textPaint);
            // The smaller size stays set after drawing, which is why textSize is restored at the
            // start of this branch.
            textPaint.setTextSize(percentTextSize);
            canvas.drawText("%", textX + percentGap, viewHeight / 2f + textSize / 2f - textOffset, textPaint);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        trackPaint.setStrokeWidth(h);
        barRect.set(paddingStart, 0, paddingStart + strokeWidth, h);
        // Rebuilt on every size change so the coordinates match the current size.
        if (progressGradient == null || w != oldw || h != oldh) {
            // The colours are tied to x positions from paddingStart to w - rightMargin, so a short
            // fill shows only the start of the gradient. Both y values are equal and do not change
            // the colours.
            progressGradient = new LinearGradient(paddingStart, h - barOffset - strokeWidth / 2f,
                    w - rightMargin, h - barOffset - strokeWidth / 2f,
                    startColor, endColor, Shader.TileMode.CLAMP);
        }

        LayoutParams lp = (LayoutParams) closeButton.getLayoutParams();
        // With FrameLayout's default top-left placement, these margins centre the button
        // vertically, with its right edge rightMargin from the view's right.
        lp.topMargin = (h - closeSize) / 2;
        lp.leftMargin = w - rightMargin - closeSize;
        closeButton.setLayoutParams(lp);
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setProgress(float progress) {
        // Values above 1 become 1; values at or below 0 are kept, and onDraw then shows the close
        // button instead of the percentage.
        this.progress = Math.min(1f, progress);
        invalidate();
    }
}
