/*
 * Requests similar recommendations for an item id and type, also sending the token, and passes the
 * result to a callback. The built call is stored so that createCall returns null while one is
 * outstanding and cancel can abort it. deliver clears the stored call before it notifies the
 * callback.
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

/**
 * Like FetchStatusTask, but it calls getSimilarRecommendations and also sends the token.
 */
public class FetchStatusWithTokenTask extends ApiTask<RecommendRequest> {

    private ResultCallback<RecommendRequest> resultCallback;
    /**
     * Set by createCall and cleared only by deliver. cancel leaves it set, so createCall keeps
     * returning null until deliver runs.
     */
    private Call<ApiResponse<RecommendRequest>> call;
    private long id;
    private String token;
    private int type;

    public FetchStatusWithTokenTask(String token, long id, int type, ResultCallback<RecommendRequest> resultCallback) {
        this.token = token;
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
        call = ApiClient.getInstance().getCommonService().getSimilarRecommendations(DeviceInfo.getMuid(), UiUtils.getCachedValue(),
                        "art.color.planet.oil.paint.canvas.number.free", AlgoVersion.getLatestAlgoVersion(), country, id, type, token);
        return call;
    }

    /**
     * Aborts the outstanding call if there is one; it does nothing before createCall or after
     * deliver.
     */
    public void cancel(){
        if(call != null){
            call.cancel();
        }
    }

    @Override
    protected void deliver(boolean success, boolean fatal, @Nullable RecommendRequest recommendRequest) {
        // Cleared before the callback runs, unlike FetchStatusTask, so a createCall made from
        // inside the callback builds a fresh request.
        call = null;
        if(resultCallback != null){
            // fatal is dropped and false is passed in its place.
            resultCallback.onResult(success, false, recommendRequest);
        }

    }
}
