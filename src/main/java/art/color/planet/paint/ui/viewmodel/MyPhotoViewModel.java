/*
 * Backs a photo screen. It exposes the repository's photo list and a by-name map of paint records,
 * relays newly added photo paths, and forwards upserts and deletes to the repository.
 * paintDataEntityMap holds whatever map paintRecordData last produced, so getPaintDataEntity
 * returns null until that LiveData is observed and has emitted. Photo files are deleted on the
 * disk executor.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PhotoDataEntity;
import art.color.planet.paint.repository.PaintRepository;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyPhotoViewModel extends BaseViewModel {
    private LiveData<Map<String, PaintDataEntity>> paintRecordData;
    private LiveData<List<PhotoDataEntity>> photoDataEntityListLiveData;
    /**
     * postValue allows calls from any thread. Several posts made before the main thread runs
     * collapse into one, so an observer may see only the last path.
     */
    private MutableLiveData<String> newPhotoPathLiveData = new MutableLiveData<>();

    private Map<String, PaintDataEntity> paintDataEntityMap;

    public MyPhotoViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);

        paintRecordData = Transformations.map(mDataRepository.observePaintsByName(), new Function<Map<String, PaintDataEntity>, Map<String, PaintDataEntity>>() {
            @Override
            public Map<String, PaintDataEntity> apply(Map<String, PaintDataEntity> input) {
                // Keeps a reference to the latest map for synchronous lookups and returns it
                // unchanged to observers.
                paintDataEntityMap = input;
                return paintDataEntityMap;
            }
        });
        photoDataEntityListLiveData = mDataRepository.observePhotos();
    }

    public void addPhoto(String photoDataEntityPath) {
        newPhotoPathLiveData.postValue(photoDataEntityPath);
    }

    public PaintDataEntity getPaintDataEntity(String name) {
        // Returns null when no map has arrived yet or the name is absent.
        return paintDataEntityMap != null ? paintDataEntityMap.get(name) : null;
    }

    public LiveData<String> getNewPhotoPathLiveData() {
        return newPhotoPathLiveData;
    }

    public LiveData<Map<String, PaintDataEntity>> getPaintRecordData() {
        return paintRecordData;
    }

    public LiveData<List<PhotoDataEntity>> getPhotoDataEntityListLiveData() {
        return photoDataEntityListLiveData;
    }

    public void insertOrReplacePhotoDataEntity(final PhotoDataEntity photoDataEntity) {
        mDataRepository.upsertPhoto(photoDataEntity);
    }

    public void insertOrReplacePaintDataEntity(PaintDataEntity recordDataEntity) {
        mDataRepository.upsertPaint(recordDataEntity);
    }

    public void deletePhotoDataEntity(final PhotoDataEntity photoDataEntity) {
        mDataRepository.deletePhoto(photoDataEntity);
    }

    /**
     * Returns at once, and deletion happens later on the disk executor. A missing file is ignored,
     * and the result of delete is not checked.
     */
    public void deletePhotoDataFile(final String url) {
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }
}
