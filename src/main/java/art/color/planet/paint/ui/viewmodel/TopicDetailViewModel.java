/*
 * Serves a topic detail screen with data read from the topic repository: title, thumbnail, image
 * count, unlock state and the topic's detail list, plus a LiveData of paint records keyed by name.
 * Most queries look the topic up afresh through queryTopicDataEntity, so they reflect the
 * repository's current state and fall back to null, an empty string, 0 or false when the topic is
 * absent. queryTopicDetail either serves a cached detail list or downloads the topic's content,
 * stores it through the repository on the disk executor and reports back on the main thread.
 * getPaintDataEntity can only answer after the LiveData from getPaintRecordData has been observed
 * and has emitted, because that emission fills the map it reads.
 */
package art.color.planet.paint.ui.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.network.ImageDownloader;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.repository.TopicRepository;
import art.color.planet.paint.utils.UiUtils;
import com.calvara.app.config.ConfigApi;

import java.util.List;
import java.util.Map;

public class TopicDetailViewModel extends BaseViewModel {

    /**
     * Topic store taken from the application in the constructor and used by every topic query
     * below.
     */
    TopicRepository topicDataRepository;

    /**
     * Last map emitted through getPaintRecordData; it stays null until the first emission.
     */
    private Map<String, PaintDataEntity> paintDataEntityMap;

    /**
     * Receives the outcome of queryTopicDetail; in the shown code a false success always comes
     * with a null list.
     */
    public interface DetailCallback {
        void onResult(boolean success, List<TopicDetail> topicDetailDataList);
    }


    /**
     * The Application must be an OilApplication, otherwise the cast throws ClassCastException.
     */
    public TopicDetailViewModel(@NonNull Application application, PaintRepository PaintRepository) {
        super(application, PaintRepository);
        topicDataRepository = ((OilApplication) application).getTopicRepository();
    }


    /**
     * Chooses one thumbnail per user by taking the user token modulo the URL count, e.g. token 7
     * with 3 URLs gives index 1. unlockTopicDetail uses the same formula, so the logged index
     * matches the thumbnail shown here. Returns null when the topic or its URL list is missing or
     * empty.
     */
    public String queryThumbUrl(String topicId) {
        TopicDataEntity topicDataEntity = queryTopicDataEntity(topicId);
        if (topicDataEntity != null && topicDataEntity.getThumbUrls() != null && !topicDataEntity.getThumbUrls().isEmpty()) {
            List<String> thumbUrls = topicDataEntity.getThumbUrls();
            int index = ConfigApi.getUserToken() % thumbUrls.size();
            return thumbUrls.get(index);
        }
        return null;
    }

    /**
     * The name is picked through UiUtils.pickLocalized; an absent topic gives an empty string, not
     * null.
     */
    public String queryTitle(String topicId) {
        TopicDataEntity topicDataEntity = queryTopicDataEntity(topicId);
        if (topicDataEntity != null) {
            return UiUtils.pickLocalized(topicDataEntity.getNames());
        }
        return "";
    }

    public int queryPics(String topicId) {
        TopicDataEntity topicDataEntity = queryTopicDataEntity(topicId);
        if (topicDataEntity != null) {
            return topicDataEntity.getImgCount();
        }
        return 0;
    }

    /**
     * Reads getTopicOrder from the repository rather than the entity's price, so it does not need
     * the topic to be found here.
     */
    public int queryPrice(String topicId) {
        return topicDataRepository.getTopicOrder(topicId);
    }

    /**
     * A null or empty id returns false before the repository is touched.
     */
    public boolean queryIsUnlocked(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return false;
        }
        TopicDataEntity topicDataEntity = queryTopicDataEntity(topicId);

        if (topicDataEntity == null) {
            return false;
        } else {
            return topicDataEntity.isUnlocked();
        }
    }

    /**
     * There are three outcomes. No topic reports failure at once. A null or empty cached list
     * forces a download whose failure is reported as failure. A cached list whose first entry has
     * no value under "in" is refreshed by download, and any failure there falls back to the cached
     * list with success true. Nothing happens if callback is null.
     */
    public void queryTopicDetail(final String topicId, final DetailCallback callback) {
        if (callback == null) {
            return;
        }

        TopicDataEntity topicDataEntity = topicDataRepository.getTopic(topicId);
        if (topicDataEntity != null) {
            final List<TopicDetail> topicDetailDataList = topicDataEntity.getTopicDetailDataList();
            // With no cached details, content must be fetched from the topic's image source before
            // anything can be shown.
            if (topicDetailDataList == null || topicDetailDataList.isEmpty()) {
                new ImageDownloader(topicDataEntity.getImgs(), new ImageDownloader.ImageCallback() {
                    @Override
                    public void onResult(boolean success, byte[] bytes) {
                        if (success && bytes.length > 0) {
                            // updateTopicContent runs on the disk executor, then the result is
                            // posted to the main thread so the callback can update UI.
                            OilApplication.getExecutors().diskIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    TopicDataEntity topicDataEntity1 = topicDataRepository.updateTopicContent(topicId, bytes);
                                    OilApplication.getExecutors().mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (topicDataEntity1 != null && topicDataEntity1.getTopicDetailDataList() != null) {
                                                callback.onResult(true, topicDataEntity1.getTopicDetailDataList());
                                            } else {
                                                callback.onResult(false, null);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }).load();
            } else {
                // Only the first entry is checked to decide whether the cached language data needs
                // refreshing.
                if (topicDetailDataList.get(0).langPack.get("in") == null) {
                    new ImageDownloader(topicDataEntity.getImgs(), new ImageDownloader.ImageCallback() {
                        @Override
                        public void onResult(boolean success, byte[] bytes) {
                            if (success && bytes.length > 0) {
                                OilApplication.getExecutors().diskIO().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopicDataEntity topicDataEntity =
                                                topicDataRepository.updateTopicContent(topicId, bytes);
                                        OilApplication.getExecutors().mainThread().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (topicDataEntity != null
                                                        && topicDataEntity.getTopicDetailDataList() != null) {
                                                    callback.onResult(true, topicDataEntity.getTopicDetailDataList());
                                                } else {
                                                    // Storing the refreshed content gave no list, so the
                                                    // older cached list is kept.
                                                    callback.onResult(true, topicDetailDataList);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                callback.onResult(true, topicDetailDataList);
                            }
                        }
                    }).load();
                } else {
                    // The cached list is complete, so the callback runs synchronously on the
                    // calling thread.
                    callback.onResult(true, topicDataEntity.getTopicDetailDataList());
                }
            }
        } else {
            callback.onResult(false, null);
        }
    }

    /**
     * Each call goes to the repository; this view model caches no topic.
     */
    public TopicDataEntity queryTopicDataEntity(String topicId) {
        return topicDataRepository.getTopic(topicId);
    }

    /**
     * The topic is marked viewed before the lookup, so this happens even when the topic is not
     * found. The unlock event is logged only for a found topic, with thumbnail index 0 when it has
     * no thumbnails.
     */
    public void unlockTopicDetail(String topicId) {
        topicDataRepository.markTopicViewed(topicId);

        int thumbnailIndex = 0;
        TopicDataEntity topicDataEntity = queryTopicDataEntity(topicId);
        if (topicDataEntity != null) {
            if (topicDataEntity.getThumbUrls() != null && !topicDataEntity.getThumbUrls().isEmpty()) {
                thumbnailIndex = ConfigApi.getUserToken() % topicDataEntity.getThumbUrls().size();
            }
            ServerBehaviorLogger.logTopicUnlock(topicDataEntity.getTopicId(), thumbnailIndex, topicDataEntity.getPrice(), topicDataEntity.getImgCount());
        }
    }

    /**
     * Each call wraps a new mapped LiveData. The mapping runs only while it is observed, and each
     * run replaces paintDataEntityMap with the latest map.
     */
    public LiveData<Map<String, PaintDataEntity>> getPaintRecordData() {
        return Transformations.map(mDataRepository.observePaintsByName(), new Function<Map<String, PaintDataEntity>, Map<String, PaintDataEntity>>() {
            @Override
            public Map<String, PaintDataEntity> apply(Map<String, PaintDataEntity> input) {
                paintDataEntityMap = input;
                return paintDataEntityMap;
            }
        });
    }

    /**
     * Returns null before the first emission or when the id is not in the map.
     */
    public PaintDataEntity getPaintDataEntity(String paintId) {
        return paintDataEntityMap != null ? paintDataEntityMap.get(paintId) : null;
    }
}
