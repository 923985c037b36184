/*
 * Turns a similar-items response into recommendation entries on the disk thread. On the main
 * thread it then adds them to the creator's list, preloads thumbnails and asks the creator for
 * more.
 */
package art.color.planet.paint.recommend;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import java.util.ArrayList;
import java.util.List;

class SimilarItemsLoader implements Runnable {
    final SimilarFetchCallback fetchCallback;
    final RecommendRequestData data;

    SimilarItemsLoader(SimilarFetchCallback fetchCallback,
                       RecommendRequestData data) {
        this.fetchCallback = fetchCallback;
        this.data = data;
    }

    @Override
    public void run() {
        List<RecommendDataCreator.PaintWorkItemWithThumbState> recommendData = new ArrayList<>();
        // Keeps items with no local record, built from the server data, and items whose local
        // record has no progress, built from that record; items already painted are skipped.
        for (PaintItem similarItem : data.paintList) {
            PaintDataEntity paintDataEntity = fetchCallback.creator.getPaintViewModel().getPaintDataEntityFromDB(similarItem.itemId);
            if (paintDataEntity == null) {
                PaintWorkItem workItem = new PaintWorkItem(similarItem);
                workItem.setImageSource(2);
                workItem.setImageSourceItemId(fetchCallback.creator.itemId);
                recommendData.add(new RecommendDataCreator.PaintWorkItemWithThumbState(workItem));
            } else if (paintDataEntity.getProgress() <= 0) {
                PaintWorkItem workItem = new PaintWorkItem(paintDataEntity);
                workItem.setImageSource(2);
                workItem.setImageSourceItemId(fetchCallback.creator.itemId);
                recommendData.add(new RecommendDataCreator.PaintWorkItemWithThumbState(workItem));
            }
            // Stops once held plus new items reach two; for example, one held and one found gives
            // two and ends the loop.
            if (fetchCallback.creator.paintWorkItemWithThumbStateList.size() + recommendData.size() >= 2) {
                break;
            }
        }
        OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // This is null after clear(), so a cleared creator takes no result.
                if (fetchCallback.creator.queryExpandRecommendFinishRunnable == null) {
                    return;
                }
                fetchCallback.creator.paintWorkItemWithThumbStateList.addAll(recommendData);
                for (RecommendDataCreator.PaintWorkItemWithThumbState item
                        : fetchCallback.creator.paintWorkItemWithThumbStateList) {
                    fetchCallback.creator.preloadThumb(item);
                }
                // The request slot is freed before loadMoreSimilar is called, so that call may
                // start another request; it skips the request once two items are held.
                fetchCallback.creator.recommendSimilarConnection = null;
                fetchCallback.creator.loadMoreSimilar();
            }
        });
    }
}
