package art.color.planet.paint.ui.view.floating;

/**
 * Events of the float view held by {@link FloatViewManager}. Both run on the main thread.
 */
public interface TaskListener {

    /**
     * The user tapped the float view to see the details of its tasks.
     */
    void onViewShown(FloatViewBase view);

    /**
     * The float view was dismissed and removed from its container.
     */
    void onViewDismissed(FloatViewBase view);
}
