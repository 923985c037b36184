/*
 * Exposes the repository's LiveData of unlocked topic items. The view model holds no state of its
 * own: it only fetches the TopicRepository from the application, which must be an OilApplication.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;

import java.util.List;

public class TopicUnlockedViewModel extends BaseViewModel {


    private TopicRepository topicDataRepository;


    public TopicUnlockedViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
        topicDataRepository = ((OilApplication) application).getTopicRepository();
    }

    /**
     * Passes the repository's LiveData through without mapping.
     */
    public LiveData<List<TopicRepository.TopicItem>> getPurchasedTopicItemDataListLiveData() {
        return topicDataRepository.getUnlockedTopicsLiveData();
    }


}
