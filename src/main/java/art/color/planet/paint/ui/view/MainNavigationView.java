/*
 * Builds a horizontal bottom navigation bar from a BaseMainPagerAdapter, with one column per
 * adapter item holding an icon above a text label. Tapping a column sets the adapter's position,
 * marks that column selected and then forwards the click to the adapter's listener for that item.
 * Selection lives only in the columns' selected flags, so a rebuild reads it before discarding the
 * views and applies it again afterwards. A local broadcast, set up with setBroadcastKeys and then
 * register, stores a boolean per position and triggers a rebuild. When that boolean is true and
 * the adapter gives a decoration layout, the icon is wrapped in it; unregister pairs with
 * register.
 */
package art.color.planet.paint.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.adapter.BaseMainPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainNavigationView extends LinearLayout {
    private BaseMainPagerAdapter pagerAdapter;
    /**
     * Item columns in adapter order, so a list index equals the item position; selectItem and
     * getCurrentPosition rely on this.
     */
    private List<View> childViews = new ArrayList<>();
    /**
     * Per-position flags written by the receiver; a position with no entry counts as false during
     * a rebuild.
     */
    private Map<Integer, Boolean> selectionStates = new HashMap<>();
    private String receiverAction;
    private String boolExtraKey;
    private String intExtraKey;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty action or boolean key turns off handling of every broadcast.
            if (receiverAction.isEmpty() || boolExtraKey.isEmpty()) {
                return;
            }
            String action = intent.getAction();
            if (action != null && action.equals(receiverAction)) {
                // An intent without the int extra stores its flag under -1, which no item reads.
                int position = intent.getIntExtra(intExtraKey, -1);
                boolean editorDataEdited = intent.getBooleanExtra(boolExtraKey, false);
                // A later broadcast for the same position overwrites the earlier flag.
                selectionStates.put(position, editorDataEdited);
                // Rebuilding is what adds or removes the decoration around that item's icon.
                rebuildItems();
            }
        }
    };
    private LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());

    public MainNavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBaselineAligned(false);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    private void rebuildItems() {
        // Read before removeAllViews, since the selected flag is lost along with the old columns.
        int selectedPosition = getCurrentPosition();
        if (pagerAdapter != null) {
            removeAllViews();
            childViews.clear();
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Copied into a local so the click listener captures this item's own index and not
                // the loop counter.
                int position = i;
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter is updated first, then the visual selection, and only then
                        // the adapter's optional extra listener runs.
                        pagerAdapter.setCurrentPosition(position);
                        selectItem(position);
                        View.OnClickListener listener = pagerAdapter.getNavigationOnClickListener(position);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                AppCompatImageView imageView = new AppCompatImageView(getContext());
                imageView.setImageResource(pagerAdapter.getNavigationDrawableResourceId(i));
                // The decoration is used only when the adapter returns a layout id other than -1
                // and the stored flag for this position is true.
                if (pagerAdapter.getNavigationDrawableDecoration(i) != -1 && selectionStates.get(i) != null && selectionStates.get(i)) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // Inflated without a parent, so it gets its size only from the LayoutParams
                    // given when it is added to the column.
                    ConstraintLayout decorated = (ConstraintLayout) inflater.inflate(pagerAdapter.getNavigationDrawableDecoration(i), null);
                    int decorated_layout_count = decorated.getChildCount();
                    if (decorated_layout_count > 0) {
                        // The children are captured first so that, after the icon is added,
                        // bringing each to front in order puts them back above it. For example,
                        // A,B becomes A,B,icon, then B,icon,A, then icon,A,B.
                        List<View> ordered_views = new ArrayList<>();
                        for (int j = 0; j < decorated_layout_count; j++) {
                            ordered_views.add(decorated.getChildAt(j));
                        }
                        decorated.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        for (View v : ordered_views) {
                            v.bringToFront();
                        }
                    } else {
                        decorated.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    linearLayout.addView(decorated, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.navigation_bar_icon_height)));
                } else {
                    linearLayout.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.navigation_bar_icon_height)));
                }
                AppCompatTextView textView = new AppCompatTextView(getContext());
                textView.setTextAppearance(getContext(), R.style.navigation_bar_text);
                textView.setText(pagerAdapter.getNavigationTextResourceId(i));
                // The column's setSelected reaches its children, so this color state list can
                // follow the item's selection.
                textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bottom_item_text_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.navigation_bar_text_size));
                LayoutParams textLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.navigation_bar_text_margin);
                linearLayout.addView(textView, textLayoutParams);
                // Zero width with weight 1 gives every column an equal share of the bar's width.
                addView(linearLayout, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                childViews.add(linearLayout);
            }
        }
        // -1 means no column was selected before the rebuild, so nothing is restored.
        if (selectedPosition > -1) {
            selectItem(selectedPosition);
        }
    }

    /**
     * Selects only the column at position and clears all others; an out-of-range position leaves
     * every column unselected.
     */
    public void selectItem(int position) {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.get(i).setSelected(i == position);
        }
    }

    /**
     * Returns the index of the first selected column, or -1 when none is selected or the bar is
     * empty.
     */
    public int getCurrentPosition() {
        for (int i = 0; i < childViews.size(); i++) {
            if (childViews.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The filter uses receiverAction as it is at call time, so setBroadcastKeys must come first.
     */
    public void register() {
        if (broadcastManager != null) {
            broadcastManager.registerReceiver(receiver, new IntentFilter(receiverAction));
        }
    }

    public void setBroadcastKeys(String receiverAction, String boolExtraKey, String intExtraKey) {
        this.receiverAction = receiverAction;
        this.boolExtraKey = boolExtraKey;
        this.intExtraKey = intExtraKey;
    }

    public void unregister() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * The rebuild restores any previous selection, but selectItem(0) then overrides it, so a new
     * adapter always starts on the first item.
     */
    public void setPagerAdapter(BaseMainPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        rebuildItems();
        selectItem(0);
    }
}
