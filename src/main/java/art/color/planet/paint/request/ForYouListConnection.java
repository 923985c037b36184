/*
 * Requests one page of the recommendation feed from a cursor, tagged with the recommendation
 * version code, device details and a test user token. Country, time zone, device class and
 * algorithm version are read each time the call is built. clearCallback detaches the receiver so
 * later results are dropped.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.ForYouListData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class ForYouListConnection extends BaseConnection<ForYouListData> {

    /**
     * Position the page starts from; nothing here changes it, so a later page needs a new instance
     * with the next cursor.
     */
    private long cursor;
    private String recomVersionCode;
    private FetchCallback<ForYouListData> callback;

    public ForYouListConnection(String recomVersionCode, long cursor, FetchCallback<ForYouListData> callback) {
        this.recomVersionCode = recomVersionCode;
        this.cursor = cursor;
        this.callback = callback;
    }

    /**
     * Only stops delivery; the request itself keeps running.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    protected Call<ResultData<ForYouListData>> getRequestCall() {
        String countryCode = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A missing country is sent as an empty string instead of null.
        countryCode = countryCode != null ? countryCode : "";
        int timeZone = Utils.getTimeZone();
        // Tablet devices are sent as pad and all others as phone; the cursor and version code come
        // from the constructor.
        return MyRequestManager.getInstance().requestApi().getForYouList(
                GVUtils.getMUID(),
                "art.color.planet.oil.paint.canvas.number.free",
                PaintDataABTestHelper.getAlgoVersion(),
                countryCode,
                timeZone,
                "android",
                GVUtils.isTabletDevice(GVApplication.getContext()) ? "pad" : "phone",
                recomVersionCode,
                cursor,
                30,
                GVConfig.getTestUserToken());
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable ForYouListData data) {
        // networkError is forwarded unchanged.
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
    }

}
