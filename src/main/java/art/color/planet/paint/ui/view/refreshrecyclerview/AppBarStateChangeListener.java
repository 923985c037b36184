/*
 * Turns AppBarLayout offset callbacks into three states and reports only real transitions to
 * onStateChanged, using mCurrentState to remember the previous state.
 */
package art.color.planet.paint.ui.view.refreshrecyclerview;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Each listener keeps the last state of its own app bar.
     */
    public State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // This test runs first, so an app bar whose scroll range is 0 reports EXPANDED, not
        // COLLAPSED.
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            // The field starts as IDLE, so a first offset that lands partway gives no callback.
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            mCurrentState = State.IDLE;
        }
    }

    /**
     * Called when the {@link AppBarLayout}'s state changes.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
