/*
 * Receives the result of a feed's server request. A failure or an empty list only clears the
 * feed's loader; a non-empty list is processed on the disk thread by RecommendBuildTask.
 */
package art.color.planet.paint.recommend;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.remote.model.RecommendRequest;
import art.color.planet.paint.utils.ResultCallback;

class RecommendFetchCallback implements ResultCallback<RecommendRequest> {
    final RecommendFeed feed;

    RecommendFetchCallback(RecommendFeed feed) {
        this.feed = feed;
    }


    @Override
    public void onResult(boolean success, boolean fromRemote, RecommendRequest response) {
        // Clearing loader without bumping attempts lets a later load() try again.
        if (!success || response == null || response.paintList == null || response.paintList.isEmpty()) {
            // 加载失败
            feed.loader = null;
        } else {
            // 加载成功，更新数据
            OilApplication.getExecutors().diskIO().execute(new RecommendBuildTask(this, response));
        }
    }
}
