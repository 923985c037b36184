/*
 * Base for fragments that may expose a coin-count view and a get-more-coins layout. Both return
 * null unless a subclass overrides them.
 */
package art.color.planet.paint.ui.fragment;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.ui.BaseFragment;

public abstract class RewardCoinFragment extends BaseFragment {

    public AppCompatTextView getCoinNumberView() {
        return null;
    }

    public ViewGroup getGetMoreCoinLayout() {
        return null;
    }
}
