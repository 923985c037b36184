/*
 * Routes lifecycle events to WelcomebackView: ON_RESUME calls onResume and ON_PAUSE calls onPause,
 * passing the owner. The onAny pass and all other events do nothing. When a logger is given, each
 * call runs only if its approveCall returns true.
 */
package art.color.planet.paint.ui.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WelcomebackView_LifecycleAdapter implements GeneratedAdapter {

  final WelcomebackView mReceiver;

  WelcomebackView_LifecycleAdapter(WelcomebackView receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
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
    }
  }
}
