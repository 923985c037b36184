/*
 * Forwards ON_RESUME and ON_PAUSE events from a lifecycle to EarnProgressHintView's onResume and
 * onPause, passing the owner along.
 */
package art.color.planet.paint.ui.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EarnProgressHintView_LifecycleAdapter implements GeneratedAdapter {

    final EarnProgressHintView mReceiver;

    EarnProgressHintView_LifecycleAdapter(EarnProgressHintView receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass returns at once because the view has no ON_ANY handler; with a logger
        // present, each call runs only if approveCall accepts it.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 2)) {
                mReceiver.onResume(owner);
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 2)) {
                mReceiver.onPause(owner);
            }
            return;
        }
    }
}
