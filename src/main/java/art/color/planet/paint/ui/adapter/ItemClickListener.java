/*
 * Callback for a click on a view bound to a PaintWorkItem.
 */
package art.color.planet.paint.ui.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, PaintWorkItem item);
}
