/*
 * Draws text over a colored copy of itself that casts its own shadow, giving two layers below the
 * text. The copy shares this view's attributes. It uses the first shadow color as its text color
 * and casts a radius-3 shadow, offset by dy, in the second shadow color. It receives this view's
 * text during onMeasure, is measured and laid out with the same values, and is drawn first in
 * onDraw.
 */
package art.color.planet.paint.ui.view.fontview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

/**
 * 双重阴影
 */
public class DoubleShadowTextView extends AppCompatTextView {

    private final AppCompatTextView shadowTextView;
    /**
     * Offset in pixels from UiUtils.dpToPx(2), used both as the copy's shadow dy and as its extra
     * top padding.
     */
    private final int dy;

    public DoubleShadowTextView(@NonNull Context context) {
        this(context, null);
    }

    public DoubleShadowTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        shadowTextView = new AppCompatTextView(context, attrs);
        dy = UiUtils.dpToPx(2);
        shadowTextView.setTextColor(context.getResources().getColor(R.color.common_btn_first_shadow_color));
        shadowTextView.setShadowLayer(3, 0, dy, context.getResources().getColor(R.color.common_btn_second_shadow_color));
        shadowTextView.setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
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
        if (text == null || !text.equals(getText())) {
            shadowTextView.setText(getText());
            postInvalidate();
        }
        shadowTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(params);
        shadowParams.gravity = getGravity();
        shadowParams.topMargin = dy;
        // The new LinearLayout params copy width and height, then add this view's text gravity and
        // a top margin of dy. The copy's padding below is this view's top padding plus dy on top
        // and 0 on the other sides, so paddingTop 4 with dy 6 gives 10.
        shadowTextView.setLayoutParams(shadowParams);
        // 阴影 padding
        shadowTextView.setPadding(0, getPaddingTop() + dy, 0, 0);
    }
}
