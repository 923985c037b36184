/*
 * Receives the similar-items response for one image creator and passes non-empty lists to
 * SimilarItemsLoader on the disk executor.
 */
package art.color.planet.paint.recommend;

import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.request.bean.RecommendRequestData;
import art.color.planet.paint.utils.FetchCallback;

class SimilarFetchCallback implements FetchCallback<RecommendRequestData> {
    final ImageRecommendDataCreator creator;

    SimilarFetchCallback(ImageRecommendDataCreator creator) {
        this.creator = creator;
    }

    @Override
    public void finish(boolean isSuc, boolean loadFromCache, RecommendRequestData data) {
        // A failed or empty response frees the request slot so a later loadMoreSimilar can ask
        // again.
        if (!isSuc
                || data == null
                || data.paintList == null
                || data.paintList.isEmpty()) {
            creator.recommendSimilarConnection = null;
            return;
        }
        OilApplication.getAppExecutors().diskIO().execute(new SimilarItemsLoader(this, data));
    }
}
