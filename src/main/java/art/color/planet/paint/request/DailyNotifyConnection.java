/*
 * Fetches the daily notification data for one date and keeps the pending call so it can be
 * cancelled and so a second request is refused while one is in flight. getRequestCall stores each
 * new call in the call field and onFinished clears it, which makes one instance reusable for one
 * request at a time.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.DailyNotifyData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class DailyNotifyConnection extends BaseConnection<DailyNotifyData> {

    private String date;
    private FetchCallback<DailyNotifyData> callback;
    /**
     * Non-null from the moment a call is built until onFinished runs.
     */
    private Call<ResultData<DailyNotifyData>> call;

    public DailyNotifyConnection(String date, FetchCallback<DailyNotifyData> callback) {
        this.date = date;
        this.callback = callback;
    }

    /**
     * Leaves the field set; it is cleared only when onFinished runs.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected Call<ResultData<DailyNotifyData>> getRequestCall() {
        // A request is already in flight
        if (call != null) {
            // Under start, a null call means nothing is sent and no callback fires for this
            // attempt.
            return null;
        }
        String countryCode = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        countryCode = countryCode != null ? countryCode : "";
        call = MyRequestManager.getInstance().requestApi().getDailyNotify(
                GVUtils.getMUID(),
                "art.color.planet.oil.paint.canvas.number.free",
                PaintDataABTestHelper.getAlgoVersion(),
                Utils.getTimeZone(),
                date,
                countryCode);
        return call;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable DailyNotifyData data) {
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
        // Cleared after the callback, so a start made from inside the callback still finds a
        // pending call and is refused.
        call = null;
    }

}
