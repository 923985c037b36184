/*
 * Gives the preview screen a read and an upsert of one saved paint through the inherited
 * repository.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.repository.PaintRepository;

public class PreviewViewModel extends BaseViewModel {

    public PreviewViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
    }

    /**
     * Returns the repository's result for paintId directly.
     */
    public PaintDataEntity getPaintDataEntity(String paintId) {
        return mDataRepository.getPaintById(paintId);
    }

    /**
     * Writes through the repository on the caller's thread.
     */
    public void insertOrReplace(PaintDataEntity paintDataEntity) {
        mDataRepository.upsertPaint(paintDataEntity);
    }
}
