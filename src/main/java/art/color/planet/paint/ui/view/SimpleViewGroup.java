/*
 * Stacks every child at the same top-left point inside the padding, each at its own measured size,
 * so the children overlap. onMeasure measures each child from its layout params against the
 * parent's specs and then sizes the group. An exact spec is kept as given; otherwise the width
 * becomes that of the widest child and the height the sum of all child heights.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SimpleViewGroup extends ViewGroup {
    /**
     * @see View#View(Context)
     */
    public SimpleViewGroup(Context context) {
        super(context);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public SimpleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public SimpleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = getPaddingStart();
        int paddingTop = getPaddingTop();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Every child starts at getPaddingStart and getPaddingTop; no offset builds up from
            // one child to the next.
            view.layout(paddingStart, paddingTop, paddingStart + view.getMeasuredWidth(),
                    paddingTop + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            LayoutParams lp = view.getLayoutParams();
            // Padding is passed as zero, so a MATCH_PARENT child gets the full spec size,
            // including the padding area.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    0,
                    lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightMeasureSpec,
                    0,
                    lp.height);
            view.measure(childWidthSpec, childHeightSpec);
        }

        // Under AT_MOST the widest child's width is used as it is, without a cap at widthSize;
        // children 80 and 120 wide give a width of 120.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST: {
                int width = 0;
                for (int i = 0; i < count; i++) {
                    width = Math.max(width, getChildAt(i).getMeasuredWidth());
                }

                widthSize = width;
                break;
            }
            default:
                widthSize = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST: {
                int height = 0;
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    // Heights are added even though onLayout overlaps the children: children 40
                    // and 60 tall give a measured height of 100.
                    height += view.getMeasuredHeight();
                }

                heightSize = height;
                break;
            }
            default:
                heightSize = 0;
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
