package art.color.planet.paint.ui.view.floating;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import art.color.planet.paint.module.migrate.v.vo.MigrateTaskVo;

import java.util.Set;

/**
 * Base of the views {@link FloatViewManager} floats over the activities' content.
 */
public class FloatViewBase extends FrameLayout {

    public FloatViewBase(@NonNull Context context) {
        super(context);
    }

    /**
     * Called by the manager with the latest reading of every watched task key while the view is
     * attached to a window. Keys without a task are left out, so the set may be empty.
     */
    public void onTasksUpdated(Set<MigrateTaskVo> tasks) {
    }
}
