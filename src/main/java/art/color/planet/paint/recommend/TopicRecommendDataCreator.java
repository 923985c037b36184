/*
 * Picks one item from the same topic to recommend after the current one. load() runs once on the
 * disk thread: it finds the current item's position in the topic list and walks the rest of the
 * list cyclically. getRecommendData returns the chosen item only after it is marked loaded.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.request.bean.TopicDetailData;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;

import java.util.ArrayList;
import java.util.List;

public class TopicRecommendDataCreator extends RecommendDataCreator {

    private final String topicId;
    private final String itemId;
    private RecommendDataCreator.PaintWorkItemWithThumbState recommendData;
    /**
     * Guards load() so the topic is scanned at most once per creator.
     */
    private boolean isStart = false;

    public TopicRecommendDataCreator(PaintViewModel paintViewModel,
                                     Activity activity,
                                     String itemId,
                                     String topicId) {
        super(paintViewModel, activity);
        this.itemId = itemId;
        this.topicId = topicId;
    }

    @Override
    public void clear() {
        recommendData = null;
    }

    @Nullable
    @Override
    public ArrayList<PaintWorkItem> getRecommendData() {
        if (recommendData == null || !recommendData.isLoaded) {
            return null;
        }
        ArrayList<PaintWorkItem> result = new ArrayList<>();
        result.add(recommendData.paintWorkItem);
        return result;
    }

    @Override
    public void load() {
        if (isStart) return;
        isStart = true;
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                TopicDataEntity topicDataEntity = getPaintViewModel().getTopicDataEntity(topicId);
                if (topicDataEntity == null) {
                    return;
                }
                List<TopicDetailData> details = topicDataEntity.getTopicDetailDataList();
                int totalSize = details.size();
                int currentPosition = -1;
                for (int i = 0; i < totalSize; i++) {
                    if (details.get(i).id.equals(itemId)) {
                        currentPosition = i;
                        break;
                    }
                }
                // A missing topic, or an item not found in its topic, yields no recommendation.
                if (currentPosition < 0) {
                    return;
                }
                int firstUnfinishedPosition = -1;
                // Positions wrap around: for 5 items with the current one at index 3, the order
                // checked is 4, 0, 1, 2. A one-item topic checks nothing.
                for (int i = 1; i < totalSize; i += 1) {
                    int nextPosition = (currentPosition + i) % totalSize;
                    TopicDetailData relatedItem = details.get(nextPosition);
                    PaintDataEntity paintDataEntity = getPaintViewModel().getPaintDataEntityFromDB(relatedItem.id);
                    // Items already started are skipped, but the first one not yet finished is
                    // remembered as a fallback.
                    if (paintDataEntity != null && !(paintDataEntity.getProgress() <= 0)) {
                        if (firstUnfinishedPosition < 0 && !paintDataEntity.isFinished()) {
                            firstUnfinishedPosition = nextPosition;
                        }
                        continue;
                    }
                    // The first item with no progress is chosen, merged with its local record if
                    // one exists, and labelled with its 1-based position; for example, index 4 of
                    // 5 gives 5/5.
                    PaintWorkItem workItem = new PaintWorkItem(relatedItem, topicId);
                    if (paintDataEntity != null) {
                        workItem.updateWithPaintDataEntity(paintDataEntity);
                    }
                    workItem.setIndexOfTopicList((nextPosition + 1) + "/" + totalSize);
                    recommendData = new RecommendDataCreator.PaintWorkItemWithThumbState(workItem);
                    TopicRecommendDataCreator.this.preloadThumb(recommendData);
                    return;
                }
                // When every other item has been started, the first unfinished one is used and
                // marked loaded at once, with no thumbnail preload; if all are finished, nothing
                // is recommended.
                if (firstUnfinishedPosition >= 0) {
                    PaintWorkItem workItem = new PaintWorkItem(details.get(firstUnfinishedPosition), topicId);
                    workItem.updateWithPaintDataEntity(getPaintViewModel().getPaintDataEntityFromDB(workItem.getItemId()));
                    workItem.setIndexOfTopicList((firstUnfinishedPosition + 1) + "/" + totalSize);
                    recommendData = new RecommendDataCreator.PaintWorkItemWithThumbState(workItem);
                    recommendData.isLoaded = true;
                }
            }
        });
    }
}
