/*
 * Callback for a click on a single view.
 */
package art.color.planet.paint.ui.adapter;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
