package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.PaintChannelListData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

/**
 * Fetches the channel list. It sends the caller's channel version code along with the package
 * name, country and time zone.
 */
public class PaintChannelListConnection extends BaseConnection<PaintChannelListData> {
    private long channelVersionCode;
    private FetchCallback<PaintChannelListData> callback;

    public PaintChannelListConnection(long channelVersionCode, FetchCallback<PaintChannelListData> callback) {
        this.channelVersionCode = channelVersionCode;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<PaintChannelListData>> getRequestCall() {
        // A null country is replaced with an empty string before the call.
        String highestLevelCountry = DeviceInfo.getCountry(AppContext.getContext());
        if(highestLevelCountry == null) {
            highestLevelCountry = "";
        }
        // The arguments are positional, so their order must match getChannelList. The package name
        // and 72 are passed exactly as they stand.
        return MyRequestManager.getInstance().requestApi()
                .getChannelList(
                        DeviceInfo.getMuid(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        highestLevelCountry,
                        DeviceInfo.getTimezone(),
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
