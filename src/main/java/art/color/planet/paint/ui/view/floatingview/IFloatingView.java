/*
 * Fluent contract for placing one floating magnet view. Each setter returns the FloatingViewUtil
 * so calls chain, and getView returns the view currently held.
 */
package art.color.planet.paint.ui.view.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {

    FloatingViewUtil attach(Activity activity);

    FloatingViewUtil attach(FrameLayout container);

    FloatingViewUtil detach(Activity activity);

    FloatingViewUtil detach(FrameLayout container);

    FloatingViewUtil customView(FloatingMagnetView view);

    FloatingViewUtil layoutParams(ViewGroup.LayoutParams params);

    FloatingViewUtil listener(MagnetViewListener magnetViewListener);

    FloatingViewUtil add();

    FloatingViewUtil remove();

    FloatingMagnetView getView();
}
