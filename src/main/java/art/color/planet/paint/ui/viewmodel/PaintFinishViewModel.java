/*
 * Lets the finish screen look up one saved paint by id through the inherited repository.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.repository.PaintRepository;

public class PaintFinishViewModel extends BaseViewModel {

    public PaintFinishViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
    }

    /**
     * Returns the repository's result for paintId directly, with no null handling here.
     */
    public PaintDataEntity getPaintDataEntity(String paintId) {
        return mDataRepository.getPaintById(paintId);
    }
}
