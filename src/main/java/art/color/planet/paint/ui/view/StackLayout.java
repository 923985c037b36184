/*
 * Lays every child on top of the others at the top-start padding corner, each at its own measured
 * size, with later children drawn over earlier ones. onMeasure measures each child against the
 * group's own specs, then sizes the group: an EXACTLY spec uses its size, and AT_MOST or
 * UNSPECIFIED uses the largest child measurement on that axis. onLayout then places each child
 * using the sizes from that pass, so it depends on onMeasure running first.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StackLayout extends ViewGroup {
    public StackLayout(Context context) {
        super(context);
    }

    public StackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // The left edge is paddingStart, and no end or bottom padding is applied.
            view.layout(paddingStart, paddingTop, paddingStart + view.getMeasuredWidth(),
                    paddingTop + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a default size, which is replaced by setMeasuredDimension at the end of this
        // method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            LayoutParams childLayoutParams = view.getLayoutParams();
            // With zero padding passed, the child's spec comes from the group's spec and the
            // child's layout width, which may be MATCH_PARENT, WRAP_CONTENT or an exact size.
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, childLayoutParams.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, childLayoutParams.height);
            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        int width = 0;
        // Wrap width is the widest child. Example: children 120 and 80 wide give 120. With no
        // children it is 0.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            for (int i = 0; i < childCount; i++) {
                width = Math.max(width, getChildAt(i).getMeasuredWidth());
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        int height = 0;
        // Wrap height is the tallest child, since children are laid out on top of each
        // other. Example: children of 100 and 60 give 100.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            for (int i = 0; i < childCount; i++) {
                height = Math.max(height, getChildAt(i).getMeasuredHeight());
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
