/*
 * Requests the newest progress record for this device from the common service, sending the muid, a
 * fixed package string and the country code, and passes the ProgressData result to the callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.progress.data.ProgressData;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class CountryConfigRequest extends ApiTask<ProgressData> {

    private final ResultCallback<ProgressData> callback;

    public CountryConfigRequest(ResultCallback<ProgressData> callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<ProgressData>> createCall() {
        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
        // A missing country code is sent as an empty string rather than null.
        countryCode = countryCode == null ? "" : countryCode;
        return ApiClient.getInstance().getCommonService().getNewestProgressRecord(DeviceInfo.getMuid(), "art.color.planet.oil.paint.canvas.number.free", countryCode);
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable ProgressData result) {
        // The base task's exception flag is not forwarded; the callback always gets false there.
        if (callback != null) {
            callback.onResult(executed, false, result);
        }
    }
}
