/*
 * Picks the next painting from the same topic as the source painting, wrapping around the topic's
 * list, and exposes it as one ready item. load() runs the search once on the disk thread, reading
 * the topic and each painting's stored progress. It prefers the first painting after the source
 * that has not been started. Otherwise it falls back to the first started but unfinished one.
 * getReadyItems() returns the chosen painting after its thumbnail loads, or at once for the
 * fallback.
 */
package art.color.planet.paint.recommend;

import android.app.Activity;

import androidx.annotation.Nullable;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.TopicDataEntity;
import art.color.planet.paint.remote.model.TopicDetail;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.viewmodel.PaintViewModel;

import java.util.ArrayList;
import java.util.List;

public class TopicFeed extends BaseFeed {
    private final String paintId;
    private final String topicId;
    private RecommendItem current;
    /**
     * Guards load() so the database search runs only once per feed instance.
     */
    private boolean started = false;

    public TopicFeed(PaintViewModel viewModel, Activity activity, String paintId, String topicId) {
        super(viewModel, activity);
        this.paintId = paintId;
        this.topicId = topicId;
    }

    @Override
    public void release() {
        current = null;
    }

    @Override
    @Nullable
    public ArrayList<PaintWorkItem> getReadyItems() {
        if (current != null && current.imageReady) {
            ArrayList<PaintWorkItem> items = new ArrayList<>();
            items.add(current.item);
            return items;
        }

        return null;
    }

    @Override
    public void load() {
        if (started) {
            return;
        }
        started = true;

        OilApplication.getExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                TopicDataEntity topicDataEntity = getViewModel().getTopicDataEntity(topicId);
                if (topicDataEntity == null) {
                    return;
                }
                List<TopicDetail> topicDetailList = topicDataEntity.getTopicDetailDataList();
                int size = topicDetailList.size();
                int currentTopicIndex = -1;
                for (int i = 0; i < size; i++) {
                    TopicDetail detail = topicDetailList.get(i);
                    // The source painting must be in the topic. If it is not, or the topic row is
                    // missing, nothing is chosen and getReadyItems() keeps returning null.
                    if (detail.id.equals(paintId)) {
                        currentTopicIndex = i;
                        break;
                    }
                }

                if (currentTopicIndex < 0) {
                    return;
                }
                int oldestUnFinishedIndex = -1;
                // Starts at offset 1 so the source painting itself is never chosen. For example,
                // with size 5 and current index 3, the visited indices are 4, 0, 1, 2.
                for (int i = 1; i < size; i++) {
                    int index = (currentTopicIndex + i) % size;
                    TopicDetail detail = topicDetailList.get(index);
                    PaintDataEntity paintDataEntity = getViewModel().getPaintDataEntityFromDB(detail.id);
                    if (paintDataEntity == null || paintDataEntity.getProgress() <= 0) {
                        PaintWorkItem item = new PaintWorkItem(detail, topicId);
                        if (paintDataEntity != null) {
                            item.fillFrom(paintDataEntity);
                        }
                        // The title shows a 1-based position, so index 0 of a 5-item topic gives
                        // "1/5".
                        item.setResultTitle((index + 1) + "/" + size);
                        current = new RecommendItem(item);
                        loadImage(current);
                        return;
                    }
                    if (oldestUnFinishedIndex < 0 && !paintDataEntity.isFinished()) {
                        oldestUnFinishedIndex = index;
                    }
                }
                // Every other painting is finished, so no item is offered.
                if (oldestUnFinishedIndex < 0) {
                    return;
                }
                PaintWorkItem item = new PaintWorkItem(topicDetailList.get(oldestUnFinishedIndex), topicId);
                item.fillFrom(getViewModel().getPaintDataEntityFromDB(item.getItemId()));
                item.setResultTitle((oldestUnFinishedIndex + 1) + "/" + size);
                // The fallback item is marked ready without calling loadImage(), unlike the
                // unstarted case.
                current = new RecommendItem(item);
                current.imageReady = true;
            }
        });
    }
}
