package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.DailyNotifyData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

/**
 * At most one request at a time; call holds the request in flight.
 */
public class DailyNotifyConnection extends BaseConnection<DailyNotifyData> {

    private String date;
    private FetchCallback<DailyNotifyData> callback;
    private Call<ApiResponse<DailyNotifyData>> call;

    public DailyNotifyConnection(String date, FetchCallback<DailyNotifyData> callback) {
        this.date = date;
        this.callback = callback;
    }

    /**
     * Does not clear call; it is reset only in onFinished.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected Call<ApiResponse<DailyNotifyData>> getRequestCall() {
        // A request is already in flight
        if (call != null) {
            return null;
        }
        String countryCode = DeviceInfo.getCountry(AppContext.getContext());
        countryCode = countryCode != null ? countryCode : "";
        call = MyRequestManager.getInstance().requestApi().getDailyNotify(
                DeviceInfo.getMuid(),
                "art.color.planet.oil.paint.canvas.number.free",
                PaintDataABTestHelper.getAlgoVersion(),
                DeviceInfo.getTimezone(),
                date,
                countryCode);
        return call;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable DailyNotifyData data) {
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
        // Cleared after the callback so the next start() can issue a new request.
        call = null;
    }

}
