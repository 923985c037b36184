/*
 * Fetches the current online topic update for the device's country and forwards it to a
 * ResultCallback, reporting networkError as false even after a network failure.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.TopicUpdate;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class OnlineTopicTask extends ApiTask<TopicUpdate> {

    private ResultCallback<TopicUpdate> callback;

    public OnlineTopicTask(ResultCallback<TopicUpdate> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<TopicUpdate>> createCall() {
        String country = DeviceInfo.getCountry(AppContext.getContext());
        if (country == null) {
            country = "";
        }
        // An unknown country is sent as an empty string rather than left out.
        return ApiClient.getInstance().getCommonService().getOnlineTopics(country);
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable TopicUpdate data) {

        if (callback != null) {
            callback.onResult(success, false, data);
        }
    }

}
