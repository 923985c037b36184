/*
 * Delivers lifecycle events to a MigraTransitionView: only ON_PAUSE is forwarded, to
 * onLifecycleChanged with the owner, and every other event is ignored.
 */
package art.color.planet.paint.module.migrate.v;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MigraTransitionView_LifecycleAdapter implements GeneratedAdapter {
    final MigraTransitionView receiver;

    MigraTransitionView_LifecycleAdapter(MigraTransitionView receiver) {
        this.receiver = receiver;
    }

    /**
     * Calls flagged onAny return at once because the receiver has no catch-all handler. With no
     * logger the call is made directly; with a logger it is made only when approveCall returns
     * true.
     */
    @Override
    public void callMethods(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event,
            boolean onAny, @Nullable MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onLifecycleChanged", 2)) {
                this.receiver.onLifecycleChanged(owner);
            }
            return;
        }
    }
}
