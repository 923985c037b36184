/*
 * Fetches daily images between newestDate and oldestDate in the direction picked by the old flag,
 * and hands the result to a ResultCallback that the owner can detach with clearCallback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.DailyListData;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class DailyImageTask extends ApiTask<DailyListData> {

    private ResultCallback<DailyListData> callback;
    private final String newestDate;
    private final String oldestDate;
    private final String direction;

    public DailyImageTask(String newestDate, String oldestDate, Boolean old, ResultCallback<DailyListData> callback) {
        this.newestDate = newestDate;
        this.oldestDate = oldestDate;
        // old is unboxed here, so passing a null Boolean throws a NullPointerException.
        this.direction = old ? "old" : "new";
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<DailyListData>> createCall() {
        // The cached timezone and the country go with the device muid and latest algo version as
        // query values; an unknown country is sent as an empty string.
        int timeZone = UiUtils.getCachedValue();
        String country = DeviceInfo.getCountry(AppContext.getContext());
        if (country == null) {
            country = "";
        }
        return ApiClient.getInstance().getCommonService().getDailyImages(
                DeviceInfo.getMuid(),
                "art.color.planet.oil.paint.canvas.number.free",
                AlgoVersion.getLatestAlgoVersion(),
                timeZone,
                country,
                newestDate,
                oldestDate,
                direction
        );
    }

    /**
     * Detaching only stops delivery; the enqueued request still runs and its LiveData result is
     * still posted.
     */
    public void clearCallback(){
        this.callback = null;
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable DailyListData data) {
        if (callback != null) {
            // networkError is forwarded exactly as ApiTask reports it.
            callback.onResult(success, networkError, data);
        }
    }

}
