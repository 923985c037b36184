/*
 * Draws text over a copy of itself that sits lower, so part of the copy shows as a block below the
 * glyphs. The copy is built from the same attributes and style. It takes the block color and the
 * XML shadow, and this view's own shadow is cleared. Text reaches the copy in onTextChanged and
 * again in onMeasure. The copy is measured with the same specs, laid out in the same box and drawn
 * first, and setLayoutParams gives it the extra top padding that makes the offset.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

/**
 * 方块阴影,外阴影
 */
public class BlockShadowTextView extends AppCompatTextView {

    @ColorInt
    private Integer blockColor;
    /**
     * Shadow color of the copy: the XML shadow color, or the second shadow color resource when
     * getShadowColor() returns 0.
     */
    @ColorInt
    private Integer shadowColor;
    /**
     * Downward offset in pixels, read from styleable index 1 with a default of UiUtils.dpToPx(2);
     * index 0 holds the block color.
     */
    private float blockHeight = 0;

    private final AppCompatTextView shadowTextView;

    public BlockShadowTextView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The copy goes first, so this view's text covers all of it except the shifted part.
        shadowTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shadowTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = shadowTextView.getText();
        // The copy also picks up this view's text here, during measure. postInvalidate makes sure
        // the new copy text is drawn.
        if (text == null || !text.equals(getText())) {
            shadowTextView.setText(getText());
            postInvalidate();
        }
        shadowTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor before the copy exists.
        if (shadowTextView != null) {
            shadowTextView.setText(getText());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The copy shares the same params object. Its top padding becomes this view's top padding
        // plus blockHeight, so 8 + 6 gives 14 and its text sits 6px lower. Until this runs, the
        // copy has no offset.
        shadowTextView.setLayoutParams(params);
        // 阴影 padding
        shadowTextView.setPadding(shadowTextView.getPaddingLeft(), getPaddingTop() + (int) blockHeight, shadowTextView.getPaddingRight(), shadowTextView.getPaddingBottom());
    }

    public BlockShadowTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockShadowTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray styles = getContext().obtainStyledAttributes(attrs, art.color.planet.paint.R.styleable.BlockShadowTextView);
            blockHeight = styles.getDimensionPixelSize(1, UiUtils.dpToPx(2));
            blockColor = styles.getColor(0, getResources().getColor(R.color.common_btn_first_shadow_color));
            styles.recycle();
        } else {
            blockHeight = UiUtils.dpToPx(2);
            blockColor = getResources().getColor(R.color.common_btn_first_shadow_color);
        }
        int shadowColor = getShadowColor();
        this.shadowColor = shadowColor == 0 ? ContextCompat.getColor(context, R.color.common_btn_second_shadow_color) : shadowColor;

        shadowTextView = new AppCompatTextView(context, attrs, defStyleAttr);
        shadowTextView.setTextColor(blockColor);
        shadowTextView.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), this.shadowColor);
        shadowTextView.setBackground(null);

        // Cleared last, after the copy has read the radius and offsets, so only the copy casts the
        // shadow.
        setShadowLayer(0, 0, 0, 0);
    }
}
