package art.color.planet.paint.paint.colors;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space pixels between neighbouring cells of the horizontal palette, none before the first.
 */
public class BrushItemSpacesDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public BrushItemSpacesDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
    }
}
