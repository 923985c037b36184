/*
 * Lets the user pick one of several preset fill/border color pairs for the paint highlight. The
 * presets are parsed from comma-separated config strings. Once the container has been measured,
 * each preset is drawn as a HighlightView in a grid of three per row. The item matching the saved
 * pair is marked selected, and a tap moves the mark and saves the new pair through
 * PaintBackgroundHint.
 */
package art.color.planet.paint.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.svg.EventTracker;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.view.HighlightView;
import art.color.planet.paint.utils.PaintBackgroundHint;
import art.color.planet.paint.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectHighlightActivity extends BaseActivity {

    private static class ColorItem {
        public ColorItem(int fillColor, int borderColor) {
            this.fillColor = fillColor;
            this.borderColor = borderColor;
        }

        int fillColor;
        int borderColor;
    }

    private FrameLayout container;

    ViewTreeObserver.OnGlobalLayoutListener listener;

    private List<ColorItem> colorList;
    /**
     * Each entry is expected as "fill,border" color strings accepted by Color.parseColor.
     */
    private List<String> colorListConfig = PaintBackgroundHint.presetColorPairs();

    /**
     * Sizes are converted from dp to pixels once, when the class loads.
     */
    private static final int ITEM_UNIT_WIDTH = UiUtils.dpToPx(20.0F);
    private static final int ITEM_WIDTH = UiUtils.dpToPx(100.0F);
    private static final int ITEM_SHADOW_WIDTH = UiUtils.dpToPx(7.0F);
    private static final int ITEM_RADIUS = 0;
    private static final int MAX_ITEMS_IN_ONE_ROW = 3;
    private int itemMargin;

    /**
     * Needs the container's measured width, so it only runs from the global-layout callback. The
     * gap splits the leftover width into four equal parts around three items. Example: 1080 px
     * wide with 300 px items gives (1080-900)/4 = 45; item 4 (row 1, column 1) lands at x = y = 45
     * + 345 = 390.
     */
    private void initView(){
        int width = (container.getWidth() - ITEM_WIDTH * MAX_ITEMS_IN_ONE_ROW) / (MAX_ITEMS_IN_ONE_ROW + 1);
        itemMargin = width;

        boolean selected = false;
        for(int i=0; i < colorList.size(); i++) {
            int x = width + (width + ITEM_WIDTH) * (i % MAX_ITEMS_IN_ONE_ROW);
            int y = width + (width + ITEM_WIDTH) * (i / MAX_ITEMS_IN_ONE_ROW);
            int fillColor = colorList.get(i).fillColor;
            int borderColor = colorList.get(i).borderColor;

            HighlightView highlightView = new HighlightView(this);
            highlightView.setRadius(ITEM_RADIUS);
            highlightView.setShadowWidth(ITEM_SHADOW_WIDTH);
            highlightView.setUnitWidth(ITEM_UNIT_WIDTH);
            highlightView.setColors(fillColor, borderColor);
            // The preset equal to the saved pair starts selected, and that pair is saved again.
            if (fillColor == PaintBackgroundHint.getFirstColor() && borderColor == PaintBackgroundHint.getSecondColor()) {
                highlightView.setIsShowSelected(true);
                selected = true;

                PaintBackgroundHint.saveColors(fillColor, borderColor);
            }
            container.addView(highlightView);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)highlightView.getLayoutParams();
            // Each item's box adds the shadow width to the base size, so the shadow is not
            // clipped.
            lp.width = ITEM_WIDTH + ITEM_SHADOW_WIDTH;
            lp.height = ITEM_WIDTH + ITEM_SHADOW_WIDTH;
            lp.setMargins(x, y, 0, 0);
            highlightView.setLayoutParams(lp);

            highlightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the mark on every other item first, so only one item shows as
                    // selected after the tap.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        HighlightView child = (HighlightView) container.getChildAt(i);
                        if (child.isShowSelected()) {
                            child.setIsShowSelected(false);
                            child.invalidate();
                        }
                    }

                    highlightView.setIsShowSelected(true);
                    highlightView.invalidate();

                    PaintBackgroundHint.saveColors(fillColor, borderColor);
                    EventTracker.trackHighlightSelected();
                }
            });


        }

        // No preset matches the saved colors: mark the default preset as selected.
        if(selected == false){
            // Uses the index from PaintBackgroundHint as the fallback selection when nothing
            // matched.
            HighlightView childView = (HighlightView) container.getChildAt(PaintBackgroundHint.presetIndex());
            childView.setIsShowSelected(true);
            childView.invalidate();
        }
    }

    /**
     * Entries without a comma throw ArrayIndexOutOfBoundsException on the [1] access and are
     * skipped, so colorList can be shorter than the config.
     */
    private void loadConfig(){
        for(String line : colorListConfig){
            try{
                colorList.add(new ColorItem(Color.parseColor(line.split(",")[0]), Color.parseColor(line.split(",")[1])));
            } catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_highlight);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

        // The list must be filled before the layout callback calls initView.
        colorList = new ArrayList<>();
        loadConfig();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        container = findViewById(R.id.item_container);

        // Build the items once the container has been measured.
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initView();
                container.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
