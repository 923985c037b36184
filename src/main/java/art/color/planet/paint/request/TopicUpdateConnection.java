/*
 * Fetches topic update data for the user's country through the shared request API and hands the
 * outcome to an optional callback. BaseConnection drives the request: it asks getRequestCall for
 * the Retrofit call and later reports through onFinished, which forwards the success flag and
 * data.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.TopicUpdateData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class TopicUpdateConnection extends BaseConnection<TopicUpdateData> {
    /**
     * May be null, in which case onFinished drops the result.
     */
    private FetchCallback<TopicUpdateData> callback;

    public TopicUpdateConnection(FetchCallback<TopicUpdateData> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<TopicUpdateData>> getRequestCall() {
        // get topic
        String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A null country is replaced by an empty string rather than passed on as null.
        return MyRequestManager.getInstance().requestApi().getTopicUpdate(
                country != null ? country : ""
        );
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void startSync() {
        super.startSync();
    }

    @Override
    protected void onFinished(boolean isSuccess, boolean isCache, @Nullable TopicUpdateData data) {
        if (callback != null) {
            // Only isSuccess and data are forwarded; the second callback argument is the constant
            // false.
            callback.finish(isSuccess, false, data);
        }
    }
}
