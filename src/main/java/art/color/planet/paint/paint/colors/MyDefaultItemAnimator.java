package art.color.planet.paint.paint.colors;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The default palette animations for cells moved, added and removed, but none for a changed
 * cell: a rebound cell runs its own brush and finish animations (ColorViewHolder), which a
 * cross-fade would hide.
 */
public class MyDefaultItemAnimator extends DefaultItemAnimator {
    public MyDefaultItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
