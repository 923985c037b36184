/*
 * Drives a horizontal RecyclerView of color swatches for a painting screen: it builds one
 * BrushItemData per color, tracks which one is selected, and moves finished colors to the end of
 * the list. setData must run first, because it creates the adapter that every later refresh,
 * notify and selection call uses. Taps from the view holders flow through the adapter's listeners
 * into changeColor, which restyles the old and new selection and scrolls toward the new one.
 * Finishing a color marks it for animation when on screen; the holder's animation-finish callback,
 * or the off-screen branch directly, moves the item to the end and optionally selects the next
 * unfinished color. updatePaintsCount and updateCurrentColorPaintCount push painted counts into
 * the shared item list.
 */
package art.color.planet.paint.paint.colors;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.paint.R;
import art.color.planet.paint.paint.svg.SVG;
import art.color.planet.paint.utils.SettingUtils;
import art.color.planet.paint.utils.VibratorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item styles: 0 unfinished, 1 and 2 selected, 3 finishing (animation running), 4 finished.
 */
public class ColorRecyclerViewHelper {

    /**
     * Static, so one value is shared by every helper instance; it gates selectNextColor and the
     * vibration in currentColorFinish, and its negation is passed into every holder bind.
     */
    static boolean autoSelectNext;


    public interface OnItemAnimationFinishListener {
        void onFinish();
    }

    public interface OnItemSelectedListener {
        void onSelected(int color);
    }

    private RecyclerView colorRecyclerView;
    private ColorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemAnimationFinishListener onItemAnimationFinishListener;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Forwards a color only when it differs from the last one seen here, so repeated reports of
     * the same color from rebinds reach the outer listener once. lastSelected starts at 0, so a
     * first report of color 0 is dropped.
     */
    private OnItemSelectedListener innerOnItemSelectedListener = new OnItemSelectedListener() {
        private int lastSelected = 0;

        @Override
        public void onSelected(int color) {
            if (color != lastSelected) {
                lastSelected = color;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onSelected(color);
                }
            }
        }
    };


    /**
     * Makes item the selection: the previous selection is reset to style 0 only if it is still in
     * style 1 or 2 (a finishing or finished item keeps its style), the new item gets style 1, both
     * rows are rebound, and the list scrolls so a neighbour of the new item is in view.
     */
    private void changeColor(BrushItemData item) {
        final int position = itemDataList.indexOf(item);
        if (position < 0 || position >= itemDataList.size()) {
            return;
        }

        if (selectedItemData != null) {
            int oldSelectedPos = itemDataList.indexOf(selectedItemData);

            if (oldSelectedPos >= 0 && oldSelectedPos < itemDataList.size()) {
                if (selectedItemData.style == 2
                        || selectedItemData.style == 1) {
                    selectedItemData.style = 0;
                    adapter.refreshItem(oldSelectedPos);
                }
            }
        }

        item.style = 1;

        adapter.refreshItem(position);
        selectedItemData = item;

        // Picks the scroll target one past the selected item on whichever edge it sits near,
        // clamped to the list. Example: fully visible range 3..7 in a list of 10; position 3 gives
        // target 2, position 7 gives target 8, position 9 gives target 9, and position 5 keeps
        // target 5, already in view.
        int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

        int target = position;
        if (position - 1 < firstCompletelyVisibleItemPosition) {
            if (position - 1 < 0) {
                target = 0;
            } else {
                target = position - 1;
            }
        } else if (position + 1 > lastCompletelyVisibleItemPosition) {
            if (position + 1 >= itemDataList.size()) {
                target = itemDataList.size() - 1;
            } else {
                target = position + 1;
            }
        }
        final int finalTarget = target;

        // The scroll is posted to the main looper, so it starts on a later message after the
        // rebinds above have been applied.
        handler.post(new Runnable() {
            @Override
            public void run() {
                colorRecyclerView.smoothScrollToPosition(finalTarget);
            }
        });

    }

    public ColorRecyclerViewHelper(RecyclerView recyclerView, OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        this.colorRecyclerView = recyclerView;
        // Overrides smooth scrolling so every scroll uses a fixed speed of 250 ms per inch, for
        // example about 0.52 ms per pixel at 480 dpi.
        linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 250f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new MyDefaultItemAnimator());
    }

    /**
     * Returns the view just after the first fully visible one, or null if that position has no
     * laid-out view or no layout manager exists.
     */
    @Nullable
    public View getSecondCompletelyVisibleView() {
        if (linearLayoutManager != null) {
            // When no item is fully visible the first position is -1, so this looks up position 0.
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition() + 1;
            return linearLayoutManager.findViewByPosition(position);
        }
        return null;
    }

    private Handler handler = new Handler(Looper.getMainLooper());


    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        /**
         * Records which item each holder last displayed, so refreshItem can rebind a row without
         * going through the adapter's change notifications. A recycled holder overwrites its own
         * entry, so the map holds at most one entry per created holder.
         */
        private Map<ColorViewHolder, BrushItemData> viewDataMap = new HashMap<>();

        /**
         * Only an unfinished item (style 0) can be selected by tapping; taps on selected,
         * finishing or finished items are ignored here.
         */
        private ColorViewHolder.OnColorClickListener onColorClickListener = new ColorViewHolder.OnColorClickListener() {
            @Override
            public void onClick(BrushItemData data) {
                if (data != null && data.style == 0) {
                    changeColor(data);
                }
            }
        };

        /**
         * Tapping an item that is in style 1 moves it to style 2; an item already in style 2 is
         * left unchanged.
         */
        private ColorViewHolder.OnSelectedClickListener onSelectedClickListener = new ColorViewHolder.OnSelectedClickListener() {
            @Override
            public void onClick(BrushItemData data) {
                if (data != null && data.style == 1) {
                    data.style = 2;
                    int position = ColorAdapter.this.getHelper().itemDataList.indexOf(data);
                    ColorAdapter.this.refreshItem(position);
                }
            }
        };

        /**
         * Rebinds in place every holder whose last bound item is the same object as the item at
         * position; if no holder currently shows it, nothing happens and the new state appears at
         * the next onBindViewHolder. Out-of-range positions, including -1 from a failed indexOf,
         * are ignored.
         */
        public void refreshItem(int position) {
            if (position >= 0 && position < itemDataList.size()) {
                BrushItemData data = itemDataList.get(position);
                for (Map.Entry<ColorViewHolder, BrushItemData> dataEntry : viewDataMap.entrySet()) {
                    if (dataEntry.getValue() == data) {
                        dataEntry.getKey().bindData(data, position,
                                !autoSelectNext, onColorClickListener,
                                onAnimationFinishListener, onSelectedClickListener, innerOnItemSelectedListener);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            // Updates the holder-to-item map on every bind, so refreshItem always sees the latest
            // pairing for recycled holders.
            BrushItemData data = itemDataList.get(position);
            viewDataMap.put(holder, data);
            holder.bindData(data, position, !autoSelectNext,
                    onColorClickListener, onAnimationFinishListener, onSelectedClickListener, innerOnItemSelectedListener);
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_paint_color_item, viewGroup, false);
            return new ColorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return getHelper().itemDataList.size();
        }

        final ColorRecyclerViewHelper getHelper() {
            return ColorRecyclerViewHelper.this;
        }

    }


    /**
     * Called by a holder when an item's finishing animation (style 3) ends; it completes the same
     * move-to-end work that currentColorFinish does directly for off-screen items.
     */
    private ColorViewHolder.OnAnimationFinishListener onAnimationFinishListener = new ColorViewHolder.OnAnimationFinishListener() {

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onAnimationFinish(BrushItemData item) {
            // The list edit is posted to the main thread so it runs after the holder's callback
            // returns rather than during it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    item.style = 4;
                    int position = itemDataList.indexOf(item);
                    if (position >= 0 && position < itemDataList.size()) {
                        // Removing then appending moves the finished item to the end. Example:
                        // [A,B,C,D] with B finishing at position 1 becomes [A,C,D,B], and position
                        // 1 now holds C, which selectNextColor tries first.
                        itemDataList.remove(position);
                        adapter.notifyItemRemoved(position);

                        itemDataList.add(item);
                        adapter.notifyItemInserted(itemDataList.indexOf(item));

                        if (selectedItemData == item) {
                            selectNextColor(position);
                        }

                        if (onItemAnimationFinishListener != null) {
                            onItemAnimationFinishListener.onFinish();
                        }
                    }
                }
            });
        }
    };


    /**
     * Applies a color-to-painted-count map to the list: counts are copied, complete items become
     * style 4 and move to the end, incomplete ones are reset to style 0, and the selection is kept
     * or replaced. The adapter is fully rebound, the outer listener hears about a changed
     * selection, and the device vibrates if any reported color is complete.
     */
    public void updatePaintsCount(@NonNull HashMap<Integer, Integer> colorPathCount) {
        int currentColor = 0;
        if (selectedItemData != null) {
            currentColor = selectedItemData.color;
        }

        List<BrushItemData> result = new ArrayList<>(itemDataList);
        List<BrushItemData> finishedLast = new ArrayList<>();

        // colorKeys is the map's own key view, so each removal below also deletes that entry from
        // the caller's map; matched entries are gone once this method returns.
        Set<Integer> colorKeys = colorPathCount.keySet();
        if (!colorKeys.isEmpty()) {
            // Walks backwards and prepends to finishedLast so completed items keep their relative
            // order. Example: complete items at indexes 1 and 3 are visited 3 then 1, giving
            // [item1, item3].
            for (int i = result.size() - 1; i >= 0; i--) {
                BrushItemData brushItemData = result.get(i);
                for (int colorKey : colorKeys) {
                    if (brushItemData.color == colorKey && colorPathCount.get(colorKey) != null) {
                        int curPaint = colorPathCount.get(colorKey);
                        brushItemData.paintCount = curPaint;
                        brushItemData.showCount = curPaint;

                        if (curPaint == brushItemData.totalCount) {
                            brushItemData.style = 4;
                            finishedLast.add(0, brushItemData);
                        } else {
                            brushItemData.style = 0;
                        }
                        colorKeys.remove(colorKey);
                        break;
                    }
                }

                if (colorKeys.isEmpty()) {
                    break;
                }
            }
        }


        // When there is no selection or the selected color is now complete, a replacement is
        // searched for forward from the old index, then backward, among style-0 items, only if the
        // auto-change setting is on. The result may be null; with the setting off the finished
        // item stays selected.
        if (selectedItemData == null || selectedItemData.paintCount == selectedItemData.totalCount) {
            int oldSelectedIndex = 0;
            if (selectedItemData != null) {
                oldSelectedIndex = result.indexOf(selectedItemData);
            }

            if (SettingUtils.isAutoChangeColorEnable()) {
                BrushItemData newColor = null;
                for (int i = oldSelectedIndex; i < result.size(); i++) {
                    BrushItemData brushItemData = result.get(i);
                    if (brushItemData.style == 0) {
                        brushItemData.style = 2;
                        newColor = brushItemData;
                        break;
                    }
                }

                if (newColor == null) {
                    for (int i = oldSelectedIndex - 1; i >= 0; i--) {
                        BrushItemData brushItemData = result.get(i);
                        if (brushItemData.style == 0) {
                            brushItemData.style = 2;
                            newColor = brushItemData;
                            break;
                        }
                    }
                }

                selectedItemData = newColor;
            }
        } else {
            // The loop above resets every matched incomplete item to style 0, including the
            // current selection, so its selected style is restored here.
            selectedItemData.style = 2;
        }

        // removeAll then addAll moves all items completed in this call to the end, preserving
        // their order from finishedLast.
        result.removeAll(finishedLast);
        result.addAll(finishedLast);

        itemDataList.clear();
        itemDataList.addAll(result);

        adapter.notifyDataSetChanged();

        if (selectedItemData != null) {
            int newColor = selectedItemData.color;

            // Calls the outer listener directly rather than through innerOnItemSelectedListener,
            // so that listener's last-seen color is not updated by this path.
            if (newColor != currentColor && onItemSelectedListener != null) {
                onItemSelectedListener.onSelected(newColor);
            }
        }

        if (!finishedLast.isEmpty()) {
            VibratorUtils.vibrate(50L);
        }
    }

    /**
     * Only paintCount is set while the selected row is on screen, leaving showCount unchanged for
     * the holder's bind; off screen, showCount is set to the same value at once.
     */
    public void updateCurrentColorPaintCount(int count) {
        if (selectedItemData == null) {
            return;
        }

        int selectedPos = itemDataList.indexOf(selectedItemData);
        if (selectedPos < 0 || selectedPos >= itemDataList.size()) {
            return;
        }

        BrushItemData selectedData = itemDataList.get(selectedPos);
        selectedData.paintCount = count;

        if (selectedPos < linearLayoutManager.findFirstVisibleItemPosition() || selectedPos > linearLayoutManager.findLastVisibleItemPosition()) {
            selectedData.showCount = count;
            adapter.refreshItem(selectedPos);
        } else {
            adapter.refreshItem(selectedPos);
        }

    }

    private List<BrushItemData> itemDataList = new ArrayList<>();
    private BrushItemData selectedItemData = null;

    /**
     * Rebuilds the list from scratch: unfinished colors first in colorList order, finished colors
     * after them, each labelled with its sort number from colorSort. Any null or empty argument
     * returns early and leaves the previous list, adapter and selection untouched.
     */
    public void setData(List<Integer> colorList, SVG svg, SparseIntArray colorSort) {
        if (colorList == null || colorList.isEmpty() || svg == null || colorSort == null) {
            return;
        }

        List<BrushItemData> finishList = new ArrayList<>();

        itemDataList.clear();

        for (Integer color : colorList) {
            int totalCount = svg.getColorTotalPathCount(color);
            if (svg.isColorPaintFinished(color)) {
                // SparseIntArray.get returns 0 for a missing key, so a color absent from colorSort
                // is labelled "0".
                BrushItemData finishData = new BrushItemData(color, String.valueOf(colorSort.get(color)),
                        svg.isShouldShowNumber(), 4, totalCount, totalCount);
                finishList.add(finishData);
            } else {
                int paintCount = svg.getColorPaintPathCount(color);
                BrushItemData unfinishedData = new BrushItemData(color, String.valueOf(colorSort.get(color)),
                        svg.isShouldShowNumber(), 0, totalCount, paintCount);
                itemDataList.add(unfinishedData);
            }
        }

        itemDataList.addAll(finishList);

        // The first item becomes the selection; if every color is finished it is a style-4 item
        // and keeps that style.
        if (itemDataList.size() > 0) {
            selectedItemData = itemDataList.get(0);
            if (selectedItemData.style == 0) {
                selectedItemData.style = 1;
            }
        }

        adapter = new ColorAdapter();
        colorRecyclerView.setAdapter(adapter);
        // Iterates from the end so removing a decoration does not shift the indexes still to be
        // checked; this keeps repeated setData calls from stacking spacing decorations.
        for (int i = colorRecyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (colorRecyclerView.getItemDecorationAt(i) instanceof BrushItemSpacesDecoration) {
                colorRecyclerView.removeItemDecorationAt(i);
            }
        }
        int space = colorRecyclerView.getResources().getDimensionPixelSize(R.dimen.paint_recycler_item_interval);
        BrushItemSpacesDecoration des = new BrushItemSpacesDecoration(space);
        colorRecyclerView.addItemDecoration(des);
    }

    /**
     * Counts colors still in play: unfinished and both selected styles. An item mid-animation
     * (style 3) is not counted.
     */
    public int getColorLeft() {
        int left = 0;
        for (BrushItemData itemData : itemDataList) {
            if (itemData.style == 0
                    || itemData.style == 1
                    || itemData.style == 2) {
                left++;
            }
        }
        return left;
    }

    public void setOnItemAnimationFinishListener(OnItemAnimationFinishListener listener) {
        this.onItemAnimationFinishListener = listener;
    }

    /**
     * Searches forward from afterPos and stops at the first finished item, because finished items
     * sit at the end of the list, so nothing unfinished follows one. If nothing is found, it
     * searches backward starting at afterPos itself. Does nothing when auto-select is off.
     */
    private void selectNextColor(int afterPos) {
        if (!autoSelectNext) {
            return;
        }

        BrushItemData newSelectedItem = null;
        for (int i = afterPos; i < itemDataList.size(); i++) {
            BrushItemData itemData = itemDataList.get(i);
            if (itemData.style == 4) {
                break;
            }

            if (itemData.style == 0) {
                newSelectedItem = itemData;
                break;
            }
        }

        if (newSelectedItem != null) {
            changeColor(newSelectedItem);
            return;
        }

        for (int i = afterPos; i >= 0; i--) {
            BrushItemData itemData = itemDataList.get(i);
            if (itemData.style == 0) {
                newSelectedItem = itemData;
                break;
            }
        }

        if (newSelectedItem != null) {
            changeColor(newSelectedItem);
        }
    }

    /**
     * Marks the selected color finished. If its row is at least partly visible it only switches to
     * style 3 and rebinds, and the holder's animation later triggers onAnimationFinishListener;
     * otherwise the move to the end, next selection and finish callback happen immediately.
     */
    public void currentColorFinish() {
        if (selectedItemData == null) {
            return;
        }

        int position = itemDataList.indexOf(selectedItemData);

        if (position >= 0 && position < itemDataList.size()) {
            if (position >= linearLayoutManager.findFirstVisibleItemPosition() && position <= linearLayoutManager.findLastVisibleItemPosition()) {
                BrushItemData selectedItemData = itemDataList.get(position);
                selectedItemData.style = 3;
                adapter.refreshItem(position);
            } else {
                BrushItemData data = itemDataList.get(position);
                data.style = 4;
                int itemPos = itemDataList.indexOf(data);
                if (itemPos >= 0 && itemPos < itemDataList.size()) {
                    itemDataList.remove(itemPos);
                    adapter.notifyItemRemoved(itemPos);

                    itemDataList.add(data);
                    adapter.notifyItemInserted(itemDataList.indexOf(data));

                    selectNextColor(position);
                    if (onItemAnimationFinishListener != null) {
                        onItemAnimationFinishListener.onFinish();
                    }
                } else {
                    return;
                }
            }
        }
        // Vibrates for 50 ms whenever auto-select is on, including the animated path and the case
        // where nothing is selected in the list.
        if (autoSelectNext) {
            VibratorUtils.vibrate(50L);
        }
    }

    /**
     * Writes the static flag, so the change applies to every helper instance and takes effect on
     * the next bind or finish.
     */
    public void setAutoSelectNextEnable(boolean selectNextEnable) {
        autoSelectNext = selectNextEnable;
    }
}
