/*
 * Inflates a speech-bubble layout and restyles it as one of three guide tips chosen through
 * setType. Each BubbleType bundles a background drawable, a string, vertical paddings already
 * converted to pixels, and a line spacing. setType copies these onto the inflated container and
 * text view, while the left and right padding come from one shared dimension read in the
 * constructor.
 */
package art.color.planet.paint.paint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;
import com.calvara.app.core.AppContext;

public class BubbleView extends FrameLayout {
    private ConstraintLayout container;
    private AppCompatTextView contentText;
    private int padding;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public BubbleView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // Horizontal padding is the same for every bubble type, so it is resolved once here; only
        // the vertical padding varies per type.
        padding = context.getResources().getDimensionPixelSize(R.dimen.guide_padding);
        // Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
        // calls below can only succeed after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_bubble, this, true);
        container = findViewById(R.id.cl_layout);
        contentText = findViewById(R.id.tv_content);
    }

    public void setType(BubbleType type) {
        // The type is kept as the view tag, so getTag later returns the BubbleType last applied.
        setTag(type);
        container.setBackgroundResource(type.backgroundRes);
        container.setPadding(padding,
                type.paddingTop,
                padding,
                type.paddingBottom);
        contentText.setText(type.textRes);
        contentText.setLineSpacing(type.lineSpacing, 1f);
        // Only these two types force a line count; BUBBLE_CLICK_CHANGE_COLOR leaves whatever line
        // count the text view already had.
        if (type == BubbleType.BUBBLE_TAPCOLOR) {
            contentText.setLines(1);
        } else if (BubbleType.BUBBLE_USETIP == type) {
            contentText.setLines(2);
        }
    }

    public enum BubbleType {
        /**
         * Pixel sizes are resolved through AppContext when the enum class is first initialised, so
         * AppContext must already hold a context before BubbleType is first used.
         */
        BUBBLE_USETIP(R.drawable.bubble_use_tip,
                R.string.gvessel_tuseye_tip_use_tip,
                R.dimen.guide_tip_padding_top,
                R.dimen.guide_tip_padding_bottom,
                0),
        BUBBLE_TAPCOLOR(R.drawable.bubble_tap_color,
                R.string.gvessel_tuseye_tip_tap_color,
                R.dimen.guide_tap_padding_top,
                R.dimen.guide_tap_padding_bottom, 0),
        /**
         * This type alone gets extra line spacing of 2 dp converted to pixels, applied with
         * multiplier 1; the other two add none.
         */
        BUBBLE_CLICK_CHANGE_COLOR(R.drawable.bubble_change_color,
                R.string.gvessel_tuseye_tip_click_change_color,
                R.dimen.guide_change_padding_top,
                R.dimen.guide_change_padding_bottom,
                UiUtils.dpToPx(2.0f));
        int backgroundRes;
        int textRes;
        int paddingTop;
        int paddingBottom;
        float lineSpacing;

        BubbleType(int backgroundRes,
                   int textRes,
                   int paddingTopRes,
                   int paddingBottomRes, float lineSpacing) {
            this.backgroundRes = backgroundRes;
            this.textRes = textRes;
            paddingTop = AppContext.getContext().getResources().getDimensionPixelSize(paddingTopRes);
            paddingBottom = AppContext.getContext().getResources().getDimensionPixelSize(paddingBottomRes);
            this.lineSpacing = lineSpacing;
        }
    }


}
