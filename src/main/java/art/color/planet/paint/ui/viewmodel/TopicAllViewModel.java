/*
 * Gives the topic list screen the repository's topic LiveData and paging loads. The
 * TopicRepository comes from the application object rather than the constructor argument, and
 * every call here passes straight to it.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;

import java.util.List;

public class TopicAllViewModel extends BaseViewModel {

    private TopicRepository topicDataRepository;

    public TopicAllViewModel(@NonNull Application application, PaintRepository dataRepository) {
        super(application, dataRepository);
        // The application must be an OilApplication, or this cast throws ClassCastException.
        topicDataRepository = ((OilApplication)application).getTopicRepository();
    }

    /**
     * The purchased list maps to the repository's unlocked topics.
     */
    public LiveData<List<TopicRepository.TopicItem>> getPurchasedTopicItemDataListLiveData() {
        return topicDataRepository.getUnlockedTopicsLiveData();
    }

    public LiveData<List<TopicRepository.TopicItem>> getAllTopicItemDataListLiveData() {
        // The all-topics list maps to the repository's locked topics.
        return topicDataRepository.getLockedTopicsLiveData();
    }

    public void queryOldTopic(TopicRepository.TopicCallback callback) {
        // Results come back through the callback, not through the LiveData above.
        topicDataRepository.loadOldTopics(callback);
    }

    public void queryNewTopic(TopicRepository.TopicCallback callback) {
        topicDataRepository.loadNewTopics(callback);
    }
}
