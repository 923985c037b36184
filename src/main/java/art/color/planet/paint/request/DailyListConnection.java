/*
 * Requests a page of the daily list bounded by a newest and an oldest date, fetching either older
 * or newer entries. It sends the device's muid, package name, algorithm version, time zone and
 * country. The direction is fixed at construction, while the time zone and country are read each
 * time the call is built. clearCallback detaches the receiver so a running request reports to
 * nobody.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.DailyListData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class DailyListConnection extends BaseConnection<DailyListData> {

    private final String newestDate;
    private final String oldestDate;
    private final String direction;
    private FetchCallback<DailyListData> callback;

    public DailyListConnection(String newestDate, String oldestDate, Boolean isOld, FetchCallback<DailyListData> callback) {
        this.newestDate = newestDate;
        this.oldestDate = oldestDate;
        // true maps to "old" and false to "new", the value sent as the direction parameter.
        this.direction = isOld ? "old" : "new";
        this.callback = callback;
    }

    /**
     * Only stops delivery: the request keeps running and onFinished then does nothing.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    protected Call<ResultData<DailyListData>> getRequestCall() {
        int timeZone = Utils.getTimeZone();
        String countryCode = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A missing country is sent as an empty string instead of null.
        countryCode = countryCode != null ? countryCode : "";
        return MyRequestManager.getInstance().requestApi().getDailyList(
                GVUtils.getMUID(),
                "art.color.planet.oil.paint.canvas.number.free",
                PaintDataABTestHelper.getAlgoVersion(),
                timeZone,
                countryCode,
                newestDate,
                oldestDate,
                direction);
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable DailyListData data) {
        // networkError is forwarded unchanged from the base class.
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
    }

}
