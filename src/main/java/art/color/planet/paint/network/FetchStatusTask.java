/*
 * Requests expanding recommendations for one item id and type, and passes the parsed
 * RecommendRequest to a callback. createCall builds the request from the device muid, a cached UI
 * value, the fixed package name, the latest algorithm version and the country. It stores the call,
 * so a second createCall returns null until deliver clears it.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import com.calvara.app.core.AppContext;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import art.color.planet.paint.remote.model.RecommendRequest;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import retrofit2.Call;

public class FetchStatusTask extends ApiTask<RecommendRequest> {

    private ResultCallback<RecommendRequest> resultCallback;
    /**
     * Non-null from createCall until deliver, and serves as the in-flight guard.
     */
    private Call<ApiResponse<RecommendRequest>> call;
    private long id;
    private int type;

    public FetchStatusTask(long id, int type, ResultCallback<RecommendRequest> resultCallback) {
        this.id = id;
        this.type = type;
        this.resultCallback = resultCallback;
    }

    @Override
    protected Call<ApiResponse<RecommendRequest>> createCall() {
        if(call != null){
            return null;
        }
        String country = DeviceInfo.getCountry(AppContext.getContext());
        // The country falls back to an empty string, so this request parameter is never null.
        if(country == null){
            country = "";
        }
        call = ApiClient.getInstance()
                .getCommonService().getExpandingRecommendations(DeviceInfo.getMuid(), UiUtils.getCachedValue(),
                        "art.color.planet.oil.paint.canvas.number.free", AlgoVersion.getLatestAlgoVersion(), country, id, type);
        return call;
    }

    @Override
    protected void deliver(boolean success, boolean fatal, @Nullable RecommendRequest recommendRequest) {
        if(resultCallback != null){
            // fatal is dropped and false is passed in its place.
            resultCallback.onResult(success, false, recommendRequest);
        }
        // Cleared only after the callback returns, so a createCall made from inside the callback
        // still sees the old call and returns null.
        call = null;
    }
}
