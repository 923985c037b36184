/*
 * Lifecycle and back-press callbacks a host forwards to a view.
 */
package art.color.planet.paint.ui.view;

public interface LifecycleView {
    void onResumeView();
    void onPauseView();
    void onDestoryView();
    void finish();
    boolean onBackPressed();
}
