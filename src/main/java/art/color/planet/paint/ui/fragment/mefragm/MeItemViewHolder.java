/*
 * Base holder for every row. Both bind methods do nothing here, so a row without a subclass keeps
 * its inflated layout unchanged.
 */
package art.color.planet.paint.ui.fragment.mefragm;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MeItemViewHolder extends RecyclerView.ViewHolder {
    public MeItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
    public void bindData(MeItemData itemData){};
    public void bindData(MeItemData itemData, List<Object> payloads){};
}
