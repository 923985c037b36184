/*
 * Base type for the pages in the topic pager, each supplying a title.
 */
package art.color.planet.paint.ui.fragment;

import androidx.fragment.app.Fragment;

public abstract class TopicListBaseFragment extends Fragment {
    public abstract String getFragmentTitle();
}
