/*
 * Loads one page of paintings for a channel and forwards it to a callback that the owner can
 * detach. The channel id, data version code and cursor are fixed at construction, so each page
 * needs a new instance. Country, time zone, device id and algorithm version are read when the call
 * is built.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.PaintDataABTestHelper;
import art.color.planet.paint.request.bean.PaintListData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class PaintListConnection extends BaseConnection<PaintListData> {
    private String channelId;
    private long dataVersionCode;
    private long cursor;
    private FetchCallback<PaintListData> callback;

    public PaintListConnection(String channelId, long dataVersionCode, long cursor, FetchCallback<PaintListData> callback) {
        this.channelId = channelId;
        this.dataVersionCode = dataVersionCode;
        this.cursor = cursor;
        this.callback = callback;
    }

    /**
     * Detaching lets a result that arrives after the owner is gone be dropped in onFinished
     * instead of delivered.
     */
    public void clearCallback() {
        callback = null;
    }

    @Override
    protected Call<ResultData<PaintListData>> getRequestCall() {
        String highestLevelCountry = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A null country is sent as an empty string.
        if(highestLevelCountry == null) {
            highestLevelCountry = "";
        }
        return MyRequestManager.getInstance().requestApi()
                .getPaintList(
                        GVUtils.getMUID(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        PaintDataABTestHelper.getAlgoVersion(),
                        highestLevelCountry,
                        Utils.getTimeZone(),
                        channelId,
                        dataVersionCode,
                        cursor);
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable PaintListData body) {
        if (null != callback) {
            callback.finish(success, false, body);
        }
    }
}
