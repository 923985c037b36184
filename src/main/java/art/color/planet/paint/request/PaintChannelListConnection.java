/*
 * Fetches the channel list for this app, passing along the channel version code the caller already
 * holds, and forwards the result to an optional callback. The other arguments, namely device id,
 * package name, country, time zone and a fixed number, are gathered at the moment getRequestCall
 * runs.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.PaintChannelListData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import retrofit2.Call;

public class PaintChannelListConnection extends BaseConnection<PaintChannelListData> {
    private long channelVersionCode;
    private FetchCallback<PaintChannelListData> callback;

    public PaintChannelListConnection(long channelVersionCode, FetchCallback<PaintChannelListData> callback) {
        this.channelVersionCode = channelVersionCode;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<PaintChannelListData>> getRequestCall() {
        String highestLevelCountry = GVUtils.getHighestLevelCountry(GVApplication.getContext());
        // A null country becomes an empty string before the call is built.
        if(highestLevelCountry == null) {
            highestLevelCountry = "";
        }
        return MyRequestManager.getInstance().requestApi()
                .getChannelList(
                        GVUtils.getMUID(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        highestLevelCountry,
                        Utils.getTimeZone(),
                        72,
                        channelVersionCode
                );
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable PaintChannelListData body) {
        if (null != callback) {
            callback.finish(success, false, body);
        }
    }
}
