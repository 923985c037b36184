/*
 * Fetches recommendation data for this device from the common service's getForYouRecommendations
 * endpoint and hands it to a callback that the caller can detach. createCall gathers device,
 * region, algorithm-version and token values when it runs. deliver forwards the base task's flags
 * and result unchanged while a callback is set.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.remote.model.RecommendData;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class AppInfoRequest extends ApiTask<RecommendData> {

    /**
     * Not final so clearCallback can null it; deliver checks it before each use.
     */
    private ResultCallback<RecommendData> callback;
    private String channel;
    private long versionCode;

    public AppInfoRequest(String channel, long versionCode, ResultCallback<RecommendData> callback) {
        this.channel = channel;
        this.versionCode = versionCode;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<RecommendData>> createCall() {
        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
        // An unknown country becomes an empty string, so the endpoint never receives null here.
        countryCode = countryCode == null ? "" : countryCode;
        int timezone = UiUtils.getCachedValue();
        // Every argument is read fresh on each createCall, so a changed token or algorithm version
        // is picked up by the next call. The 30 is a fixed value, and the device class is "pad" or
        // "phone" depending on DeviceInfo.isPad.
        return ApiClient.getInstance().getCommonService().getForYouRecommendations(
                DeviceInfo.getMuid(),
                "art.color.planet.oil.paint.canvas.number.free",
                AlgoVersion.getLatestAlgoVersion(),
                countryCode,
                timezone,
                "android",
                DeviceInfo.isPad(AppContext.getContext()) ? "pad" : "phone",
                channel,
                versionCode,
                30,
                ConfigApi.getUserToken());
    }

    /**
     * After this, deliver drops the reply without calling anyone. Use it when the receiver
     * goes away before the response arrives.
     */
    public void clearCallback() {
        this.callback = null;
    }


    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable RecommendData result) {
        if (callback != null) {
            callback.onResult(executed, exception, result);
        }
    }
}
