/*
 * Tracks whether the topic section has unseen content, as LiveData mirrored into KeyValueStore so
 * the flag survives restarts. The constructor seeds it from the topic repository's cursor and the
 * saved flag. onSessionStart asks the server through UpdateRequest only while the flag is false.
 * Both setters write the LiveData and the stored value.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.network.UpdateRequest;
import art.color.planet.paint.remote.model.NotifyUpdateData;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.util.KeyValueStore;

import timber.log.Timber;

public class MainActivityViewModel extends BaseViewModel {

    private static final String PREF_TOPIC_HAVE_NEW_CONTENT = "topic_have_new_content";
    private final MutableLiveData<Boolean> haveNewContentInTopicLiveData = new MutableLiveData<>();
    private final TopicRepository mTocpicDataRepo;

    public MainActivityViewModel(@NonNull Application application, PaintRepository repository) {
        super(application, repository);
        mTocpicDataRepo = ((OilApplication) application).getTopicRepository();
        // With no topic cursor the flag is forced to true and persisted; otherwise the saved value
        // is used, defaulting to true. setValue requires the constructor to run on the main
        // thread.
        if (mTocpicDataRepo.getNewCursor() == null || mTocpicDataRepo.getNewCursor().isEmpty()) {
            setHaveNewContentInTopicSync(true);
        } else {
            haveNewContentInTopicLiveData.setValue(KeyValueStore.getInstance().getBoolean(PREF_TOPIC_HAVE_NEW_CONTENT, true));
        }
    }

    private void queryHaveNewContent () {
        Boolean lastHaveValue = haveNewContentInTopicLiveData.getValue();
        // Skips the request when the flag is unset or already true, or when there is no cursor to
        // send.
        if (lastHaveValue == null || lastHaveValue || mTocpicDataRepo.getNewCursor() == null || mTocpicDataRepo.getNewCursor().isEmpty()) {
            return;
        }
        Timber.d("Query if topic have new content");
        new UpdateRequest(mTocpicDataRepo.getNewCursor(), new ResultCallback<NotifyUpdateData>() {
            @Override
            public void onResult(boolean success, boolean isRebuild, NotifyUpdateData data) {
                if (!success || data == null) {
                    return;
                }
                // Uses the main-thread setter, so this callback must arrive on the main thread.
                setHaveNewContentInTopicSync(data.updated.topic);
            }
        }).execute();
    }

    public void onSessionStart () {
        queryHaveNewContent();
    }

    public void onSessionEnd () {
        Timber.d("onSessionEnd");
    }

    public MutableLiveData<Boolean> getHaveNewContentInTopicLiveData() {
        return haveNewContentInTopicLiveData;
    }

    /**
     * postValue defers the LiveData update to the main thread, while the stored flag is written
     * immediately.
     */
    @WorkerThread
    public void setHaveNewContentInTopicAsync(boolean hasNew) {
        haveNewContentInTopicLiveData.postValue(hasNew);
        KeyValueStore.getInstance().putBoolean(PREF_TOPIC_HAVE_NEW_CONTENT, hasNew);
    }

    @MainThread
    public void setHaveNewContentInTopicSync(boolean hasNew) {
        haveNewContentInTopicLiveData.setValue(hasNew);
        KeyValueStore.getInstance().putBoolean(PREF_TOPIC_HAVE_NEW_CONTENT, hasNew);
    }
}
