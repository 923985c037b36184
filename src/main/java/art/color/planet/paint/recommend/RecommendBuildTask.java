/*
 * Runs on the disk thread to turn a fetched recommendation page into feed items, skipping
 * paintings the local database shows as started. It then hands the result to RecommendAppendTask
 * on the main thread.
 */
package art.color.planet.paint.recommend;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.RecommendRequest;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import java.util.ArrayList;

class RecommendBuildTask implements Runnable {
    final RecommendFetchCallback callback;
    final RecommendRequest response;

    RecommendBuildTask(RecommendFetchCallback callback, RecommendRequest response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        ArrayList<BaseFeed.RecommendItem> additionItems = new ArrayList<>();
        // A painting with no database row is built from the server data. One with a row and
        // progress of zero or less is built from the row, so local fields carry over. Any painting
        // with progress above zero is skipped.
        for (PaintItem paintItem : response.paintList) {
            PaintDataEntity dataEntity = callback.feed.getViewModel().getPaintDataEntityFromDB(paintItem.itemId);
            if (dataEntity == null) {
                PaintWorkItem recommendItem = new PaintWorkItem(paintItem);
                recommendItem.setImageSource(2);
                recommendItem.setImageSourceItemId(callback.feed.source);
                additionItems.add(new BaseFeed.RecommendItem(recommendItem));
            } else if (dataEntity.getProgress() <= 0) {
                PaintWorkItem recommendItem = new PaintWorkItem(dataEntity);
                recommendItem.setImageSource(2);
                recommendItem.setImageSourceItemId(callback.feed.source);
                additionItems.add(new BaseFeed.RecommendItem(recommendItem));
            }
            // 加载满了？
            if (callback.feed.items.size() + additionItems.size() >= 2) {
                break;
            }
        }

        // 回到主线程，塞数据，没满再加载
        OilApplication.getExecutors().mainThread().execute(new RecommendAppendTask(this, additionItems));
    }
}
