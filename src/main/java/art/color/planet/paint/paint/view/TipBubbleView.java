/*
 * Shows a guide tip bubble whose look is chosen by a BubbleType value. The constructor inflates
 * the layout once. setType then copies the chosen type's background, text, vertical padding and
 * line spacing onto the inflated views, with the same horizontal padding on both sides. Each
 * BubbleType turns its padding into pixels when the enum is first loaded, so an application
 * context must be reachable through AppContext before any BubbleType is used.
 */
package art.color.planet.paint.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.DensityUtils;

import com.calvara.app.core.AppContext;

public class TipBubbleView extends FrameLayout {

    public enum BubbleType {
        BUBBLE_USETIP(R.drawable.bubble_use_tip,
                R.string.gvessel_tuseye_tip_use_tip,
                R.dimen.guide_tip_padding_top,
                R.dimen.guide_tip_padding_bottom,
                0),
        BUBBLE_TAPCOLOR(R.drawable.bubble_tap_color,
                R.string.gvessel_tuseye_tip_tap_color,
                R.dimen.guide_tap_padding_top,
                R.dimen.guide_tap_padding_bottom,
                0),
        BUBBLE_CLICK_CHANGE_COLOR(R.drawable.bubble_change_color,
                R.string.gvessel_tuseye_tip_click_change_color,
                R.dimen.guide_change_padding_top,
                R.dimen.guide_change_padding_bottom,
                DensityUtils.dpToPx(2));

        /**
         * Padding resource IDs become pixel sizes here, once per constant, so the fields hold
         * pixels rather than IDs. lineSpacing is already in pixels, which is why the change-color
         * entry passes a dp conversion and the others pass 0.
         */
        BubbleType (@DrawableRes int bgDrawableRes, @StringRes int textRes,
                    @DimenRes int paddingTop, @DimenRes int paddingBottom, float lineSpacing) {
            this.backgroundRes = bgDrawableRes;
            this.textRes = textRes;
            this.paddingTop = AppContext.getContext().getResources().getDimensionPixelSize(paddingTop);
            this.paddingBottom = AppContext.getContext().getResources().getDimensionPixelSize(paddingBottom);
            this.lineSpacing = lineSpacing;
        }
        int backgroundRes;
        int textRes;
        int paddingTop;
        int paddingBottom;
        float lineSpacing;
    }

    private ConstraintLayout bubbleLayout;
    private AppCompatTextView contentView;

    public TipBubbleView(@NonNull Context context) {
        this(context, null);
    }

    public TipBubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private int horizontalPadding;

    public TipBubbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once in the constructor and applied by setType as both the left and the right
        // padding of the bubble.
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.guide_padding);
        LayoutInflater.from(context).inflate(R.layout.layout_bubble, this, true);

        bubbleLayout = findViewById(R.id.cl_layout);
        contentView = findViewById(R.id.tv_content);

    }

    public void setType (BubbleType bubbleType) {
        // The type is stored as the view's tag so it can be read back later with getTag().
        setTag(bubbleType);
        bubbleLayout.setBackgroundResource(bubbleType.backgroundRes);
        bubbleLayout.setPadding(horizontalPadding, bubbleType.paddingTop,
                horizontalPadding, bubbleType.paddingBottom);
        contentView.setText(bubbleType.textRes);
        // Adds the type's extra pixels between lines and keeps the multiplier at 1, so a value of
        // 0 gives the default spacing.
        contentView.setLineSpacing(bubbleType.lineSpacing, 1);
        // Only the tap-color type forces a single line; the other types leave the line count as it
        // already is.
        if (bubbleType == BubbleType.BUBBLE_TAPCOLOR) {
            contentView.setLines(1);
        }
    }

}
