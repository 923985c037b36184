/*
 * Describes one row by its layout resource, which the adapter also uses as the view type; the
 * public int fields start at zero.
 */
package art.color.planet.paint.ui.fragment.mefragm;

import androidx.annotation.LayoutRes;

public class MeItemData {
    @LayoutRes
    private int layoutRes;

    public int count = 0;
    public int index = 0;
    public int state = 0;
    public int flags = 0;

    public MeItemData(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
