/*
 * Requests the daily notify data for one date and keeps the pending Call in a field, so a second
 * execute before the first finishes sends nothing. deliver clears that field so the task can run
 * again.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.DailyNotifyData;
import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class DailyNotifyTask extends ApiTask<DailyNotifyData> {

    /**
     * Non-null exactly while a request from this task is in flight.
     */
    private Call<ApiResponse<DailyNotifyData>> call;
    private ResultCallback<DailyNotifyData> callback;
    private String date;

    public DailyNotifyTask(String date, ResultCallback<DailyNotifyData> callback) {
        this.date = date;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<DailyNotifyData>> createCall() {
        // a request is still running
        if (call != null){
            // Returning null makes ApiTask.execute skip the request, so this second caller gets no
            // callback; only the running request's result is delivered.
            return null;
        }
        String country = DeviceInfo.getCountry(AppContext.getContext());
        if (country == null) {
            country = "";
        }
        call = ApiClient.getInstance().getCommonService().getDailyNotify(

                DeviceInfo.getMuid(),
                "art.color.planet.oil.paint.canvas.number.free",
                AlgoVersion.getLatestAlgoVersion(),
                UiUtils.getCachedValue(),
                date,
                country
        );
        return call;
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable DailyNotifyData data) {
        if (callback != null) {
            callback.onResult(success, networkError, data);
        }
        // Cleared only after the callback returns, so an execute made from inside the callback
        // still sees the old call and sends nothing.
        call = null;
    }


}
