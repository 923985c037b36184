/*
 * Drives a horizontal RecyclerView palette of color items, kept in `items` with unfinished colors
 * first and finished ones (state 4) at the end. `setColors` builds that list and installs a new
 * adapter, so it must run before any method that touches `adapter`. After that, clicks,
 * `finishCurrent`, `setColorValue` and `updateValues` change item states and `selectedItem`, then
 * rebind views directly or through adapter notifications. Finishing moves an item to the end and,
 * when the static `enabled` flag is set, selects the nearest remaining state-0 item. Color changes
 * reach the constructor's listener, and finished items reach the optional `OnFinishListener`.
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

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.paint.svg.SvgDocument;
import art.color.planet.paint.utils.AutoColorPrefs;
import art.color.planet.paint.utils.VibrationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColorPaletteController {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ColorAdapter adapter;
    private OnColorChangedListener listener;
    /**
     * Forwards to `listener` only when the color differs from the last one forwarded. `lastValue`
     * starts at 0, so a first color of 0 is never forwarded.
     */
    private OnColorChangedListener colorListener = new OnColorChangedListener() {
        private int lastValue = 0;
        @Override
        public void onColorChanged(int color) {
            if (color != lastValue) {
                lastValue = color;
                if (listener != null) listener.onColorChanged(color);
            }
        }
    };
    /**
     * View holders call this with an item. The work is posted to the main looper: mark the item 4,
     * move it to the end of `items` with remove and insert notifications, and reselect if it was
     * the selected item. The old index `pos` now holds the item that followed it, so the forward
     * search starts there.
     */
    private ColorViewHolder.OnFinishAnimationListener itemDoneListener = new ColorViewHolder.OnFinishAnimationListener() {
        private Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void onFinished(final ColorItem item) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    item.state = 4;
                    int pos = items.indexOf(item);
                    // Skips items that are no longer in the list, for example after `setColors`
                    // rebuilt it.
                    if (pos >= 0 && pos < items.size()) {
                        items.remove(pos);
                        adapter.notifyItemRemoved(pos);
                        items.add(item);
                        adapter.notifyItemInserted(items.indexOf(item));
                        if (selectedItem == item) {
                            selectNextAvailable(pos);
                        }
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                }
            });
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<ColorItem> items = new ArrayList<>();
    private BrushItemSpacesDecoration spacesDecoration;
    private ColorItem selectedItem = null;

    /**
     * Static, so shared by every controller. It gates auto-advance and vibration, and is passed
     * inverted to `bindData`.
     */
    static boolean enabled;

    public ColorPaletteController(RecyclerView recycler, OnColorChangedListener listener) {
        this.listener = listener;
        recyclerView = recycler;
        layoutManager = new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Speed is 250 / densityDpi ms per pixel. At 480 dpi that is about 0.52 ms per
                // pixel, so a 1000 px scroll takes roughly 520 ms.
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 250f / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new MyDefaultItemAnimator());
    }

    /**
     * Demotes the previous selection from state 1 or 2 back to 0, marks the new item 1, then
     * scrolls so that a neighbour of it is fully visible too.
     */
    private void selectItem(ColorItem item) {
        if (item == null) return;
        int pos = items.indexOf(item);
        if (pos < 0 || pos >= items.size()) return;
        if (selectedItem != null) {
            int lastOld = items.indexOf(selectedItem);
            if (lastOld >= 0 && lastOld < items.size()) {
                if (selectedItem.state == 2 ||
                        selectedItem.state == 1) {
                    selectedItem.state = 0;
                    adapter.refreshItem(lastOld);
                }
            }
        }
        item.state = 1;
        adapter.refreshItem(pos);
        selectedItem = item;

        int targetPosition = pos;
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        // Example: with pos 5 and first fully visible 5, the target becomes 4, so the left
        // neighbour shows. With pos 8 and last fully visible 8, the target is 9, clamped to the
        // last index.
        if (pos - 1 < first) {
            targetPosition = Math.max(0, pos - 1);
        } else if (pos + 1 > last) {
            targetPosition = Math.min(items.size() - 1, pos + 1);
        }
        int finalTargetPosition = targetPosition;
        // Posted to the main looper, so the scroll starts after this call and the rebinds above
        // have returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(finalTargetPosition);
            }
        });
    }

    /**
     * Searches forward from `pos` for the first state-0 item, stopping at the first state-4 item
     * because finished items sit at the end. It then searches backward. If nothing is found,
     * `selectItem(null)` returns early and `selectedItem` keeps its old value.
     */
    private void selectNextAvailable(int pos) {
        if (!enabled) return;
        ColorItem select = null;
        for (int i = pos; i < items.size(); i++) {
            ColorItem item = items.get(i);
            if (item.state == 4) break;
            if (item.state == 0) {
                select = item;
                break;
            }
        }
        if (select == null) {
            for (int i = pos - 1; i >= 0; i--) {
                ColorItem item = items.get(i);
                if (item.state == 0) {
                    select = item;
                    break;
                }
            }
        }
        selectItem(select);
    }

    public void finishCurrent() {
        if (selectedItem == null) return;
        int pos = items.indexOf(selectedItem);
        if (pos >= 0 && pos < items.size()) {
            // A visible item only gets state 3 and a rebind. An off-screen item has no holder to
            // report back through `itemDoneListener`, so the move-to-end, reselect and
            // finish-notify steps run here inline.
            if (pos >= layoutManager.findFirstVisibleItemPosition() && pos <= layoutManager.findLastVisibleItemPosition()) {
                items.get(pos).state = 3;
                adapter.refreshItem(pos);
            } else {
                // 不在可视范围内，立即设置为FINISHED
                ColorItem item = items.get(pos);
                item.state = 4;
                int oldPos = items.indexOf(item);
                if (oldPos < 0 || oldPos >= items.size()) return;
                items.remove(oldPos);
                adapter.notifyItemRemoved(oldPos);
                items.add(item);
                adapter.notifyItemInserted(items.indexOf(item));
                selectNextAvailable(pos);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
        // Vibrates whenever a selection existed and the flag is on, whichever branch ran.
        if (enabled) {
            VibrationHelper.vibrate(50);
        }
    }

    @Nullable
    public View getNextChildView() {
        if (layoutManager != null) {
            // Gives the view one after the first fully visible item. When no item is fully
            // visible, `first` is `NO_POSITION` (-1), so position 0 is looked up.
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            return layoutManager.findViewByPosition(first + 1);
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        ColorPaletteController.enabled = enabled;
    }

    /**
     * Ignores null or empty input without clearing anything. Unfinished colors keep input order,
     * and finished ones are appended after them with state 4. Labels come from `bonus.get(color)`,
     * which is 0 for colors absent from the array. The first item becomes `selectedItem` without
     * calling the listener, and it is marked 1 only if unfinished.
     */
    public void setColors(List<Integer> colors, SvgDocument svgDocument, SparseIntArray bonus) {
        if (colors == null || colors.isEmpty()) return;
        if (svgDocument == null) return;
        if (bonus == null) return;
        List<ColorItem> finishedList = new ArrayList<>();
        items.clear();
        for (Integer color : colors) {
            int percent = svgDocument.getFilledCount(color);
            if (svgDocument.isColorFinished(color)) {
                int previewColor = percent;
                finishedList.add(new ColorItem(color,
                        String.valueOf(bonus.get(color)),
                        svgDocument.getItemStyle(),
                        4,
                        previewColor,
                        previewColor));
            } else {
                int defaultColor = svgDocument.getTotalCount(color);
                int previewColor = percent;
                items.add(new ColorItem(color,
                        String.valueOf(bonus.get(color)),
                        svgDocument.getItemStyle(),
                        0,
                        previewColor,
                        defaultColor));
            }
        }
        items.addAll(finishedList);
        if (items.size() > 0) {
            ColorItem firstItem = items.get(0);
            selectedItem = firstItem;
            if (firstItem.state == 0) {
                selectedItem.state = 1;
            }
        }
        // A fresh adapter also starts with an empty holder map, so `refreshItem` only reaches
        // holders bound after this call.
        adapter = new ColorAdapter();

        recyclerView.setAdapter(adapter);
        int space = recyclerView.getResources().getDimensionPixelSize(R.dimen.paint_recycler_item_interval);
        BrushItemSpacesDecoration decoration = new BrushItemSpacesDecoration(space);
        // The previous decoration is removed first, so repeated calls do not stack spacing.
        if (spacesDecoration != null) recyclerView.removeItemDecoration(spacesDecoration);
        spacesDecoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }

    private OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * `count` is always updated, but `progress` is written only when the item is outside the
     * visible range. A visible item is rebound with its existing `progress`.
     */
    public void setColorValue(int progress) {
        if (selectedItem == null) return;
        int pos = items.indexOf(selectedItem);
        if (pos < 0 || pos >= items.size()) return;
        ColorItem item = items.get(pos);
        item.count = progress;
        if (pos >= layoutManager.findFirstVisibleItemPosition() && pos <= layoutManager.findLastVisibleItemPosition()) {
            adapter.refreshItem(pos);
        } else {
            item.progress = progress;
            adapter.refreshItem(pos);
        }
    }

    /**
     * Applies progress values keyed by item id. A matched item whose value equals total
     * becomes 4; any other matched item becomes 0. Removing keys through keySet removes them from
     * mValues, so the caller's map loses every matched entry.
     */
    public void updateValues(@NonNull HashMap<Integer, Integer> mValues) {
        // Remembered to compare with the final selection, so the listener fires only on an actual
        // change. 0 stands for no selection.
        int curId = selectedItem == null ? 0 : selectedItem.id;
        List<ColorItem> oldList = new ArrayList<>(items);
        List<ColorItem> finishedList = new ArrayList<>();
        Set<Integer> colors = mValues.keySet();
        if (!colors.isEmpty()) {
            // Walks backward and inserts finished items at index 0, so `finishedList` keeps list
            // order. Example: items at indexes 5 and then 2 give [2, 5].
            for (int i = oldList.size() - 1; i >= 0 ; i--) {
                ColorItem item = oldList.get(i);
                for (Integer color : colors) {
                    if (item.id == color && mValues.get(color) != null) {
                        item.count = mValues.get(color);
                        item.progress = mValues.get(color);
                        if (item.count == item.total) {
                            item.state = 4;
                            finishedList.add(0, item);
                        } else {
                            item.state = 0;
                        }
                        // Removing through the key set shrinks `colors`, so later items test fewer
                        // keys.
                        colors.remove(color);
                        break;
                    }
                }
                // Stops once every key has been matched.
                if (colors.isEmpty()) break;
            }
        }
        // Reselects only when nothing is selected or the selection reached its total. With
        // auto-color off, `selectedItem` stays as it was, possibly a finished item or null. A new
        // pick gets state 2, not 1.
        if (selectedItem == null || selectedItem.count == selectedItem.total) {
            int pos = 0;
            if (selectedItem != null) {
                pos = oldList.indexOf(selectedItem);
            }
            ColorItem select = null;
            if (AutoColorPrefs.isAutoColorEnabled()) {
                for (int i = pos; i < oldList.size(); i++) {
                    ColorItem item = oldList.get(i);
                    if (item.state == 0) {
                        select = item;
                        select.state = 2;
                        break;
                    }
                }
                if (select == null) {
                    for (int i = pos - 1; i >= 0; i--) {
                        ColorItem item = oldList.get(i);
                        if (item.state == 0) {
                            select = item;
                            select.state = 2;
                            break;
                        }
                    }
                }
                selectedItem = select;
            }
        } else {
            // An unfinished selection is set to 2 even if it was 1.
            selectedItem.state = 2;
        }
        // Moves finished items to the end while keeping the order of the rest.
        oldList.removeAll(finishedList);
        oldList.addAll(finishedList);
        items.clear();
        items.addAll(oldList);
        adapter.notifyDataSetChanged();

        // Calls `listener` directly, bypassing `colorListener`'s duplicate filter.
        if (selectedItem != null && selectedItem.id != curId) {
            if (listener != null) {
                listener.onColorChanged(selectedItem.id);
            }
        }
        if (!finishedList.isEmpty()) {
            VibrationHelper.vibrate(50);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        /**
         * Records the item each holder last showed, so `refreshItem` can rebind in place without
         * adapter change notifications. Entries are never removed.
         */
        private Map<ColorViewHolder, ColorItem> holderItems = new HashMap<>();
        private ColorViewHolder.OnItemClickListener selectListener = new ColorViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(ColorItem item) {
                // Only state-0 items react to clicks.
                if (item == null || item.state != 0) return;
                selectItem(item);
            }
        };
        private ColorViewHolder.OnColorDeselectListener deselectListener = new ColorViewHolder.OnColorDeselectListener() {
            @Override
            public void onDeselected(ColorItem item) {
                // Only a state-1 item moves to 2 on deselect.
                if (item == null || item.state != 1) return;
                item.state = 2;
                refreshItem(items.indexOf(item));
            }
        };
        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            ColorItem item = items.get(position);
            holderItems.put(holder, item);
            holder.bindData(item, position, !enabled, selectListener, itemDoneListener, deselectListener, colorListener);
        }

        @Override
        @NonNull
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_paint_color_item, viewGroup, false);
            return new ColorViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Rebinds every holder whose last bound item is this one. If no holder shows it, nothing
         * happens until the next normal bind.
         */
        public void refreshItem(int pos) {
            if (pos < 0 || pos >= items.size()) return;
            ColorItem item = items.get(pos);
            for (Map.Entry<ColorViewHolder, ColorItem> entry : holderItems.entrySet()) {
                if (entry.getValue() == item) {
                    entry.getKey().bindData(item, pos, !enabled, selectListener, itemDoneListener, deselectListener, colorListener);
                }
            }
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int id);
    }
}
