/*
 * Measures and frees the disk space used by paint project folders. Both operations ask the
 * repository for the completed and image paints on the disk executor and walk each paint's project
 * directory. Results go to the callback on the main thread. Clearing also removes the share
 * directory, but measuring does not count it.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.storage.PaintFiles;

import java.util.List;

public class SettingViewModel extends BaseViewModel {
    public SettingViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
    }

    /**
     * Callbacks in this class run on the main thread, and a null callback is skipped.
     */
    public interface ClearCallback {
        void onComplete();
    }

    public interface MemorySizeCallback {
        void onComplete(long size);
    }

    public void clearMemory(ClearCallback callback) {
        OilApplication.getAppExecutors().diskIO().execute(() -> {
            // Only project folders of paints the repository returns are deleted; other paints keep
            // their files.
            List<PaintDataEntity> paintDataEntityList = queryPaintDataEntityForCompletedAndImage();
            for (PaintDataEntity paintDataEntity : paintDataEntityList) {
                PaintFiles.deleteRecursively(PaintFiles.getProjectDir(paintDataEntity.getItemId()));
            }
            // The share directory is deleted whatever the paint list contains.
            PaintFiles.deleteRecursively(PaintFiles.getShareDir());
            OilApplication.getAppExecutors().mainThread().execute(() -> {
                if (callback != null) {
                    callback.onComplete();
                }
            });
        });
    }

    /**
     * Sums only the listed paints' project folders, so the size can be smaller than what
     * clearMemory frees.
     */
    public void queryMemory(MemorySizeCallback callback) {
        OilApplication.getAppExecutors().diskIO().execute(() -> {
            long size = 0;
            List<PaintDataEntity> paintDataEntityList = queryPaintDataEntityForCompletedAndImage();
            for (PaintDataEntity paintDataEntity : paintDataEntityList) {
                size += PaintFiles.calculateSize(PaintFiles.getProjectDir(paintDataEntity.getItemId()));
            }

            long finalSize = size;
            OilApplication.getAppExecutors().mainThread().execute(() -> {
                if (callback != null) {
                    callback.onComplete(finalSize);
                }
            });
        });
    }

    private List<PaintDataEntity> queryPaintDataEntityForCompletedAndImage() {
        return mDataRepository.getCompletedAndImagePaints();
    }
}
