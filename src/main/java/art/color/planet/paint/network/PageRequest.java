/*
 * Loads paint channel data for a target id from the common service's getChannelList endpoint and
 * passes the PaintChannelList to a callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.PaintChannelList;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class PageRequest extends ApiTask<PaintChannelList> {
    private ResultCallback<PaintChannelList> callback;
    /**
     * Sent as the last argument of getChannelList; its range is not checked here.
     */
    private long targetId;

    public PageRequest(long targetId, ResultCallback<PaintChannelList> callback) {
        this.targetId = targetId;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<PaintChannelList>> createCall() {
        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
        // A null country becomes an empty string.
        countryCode = countryCode == null ? "" : countryCode;
        // Arguments in order: muid, the fixed package string, country, the UiUtils cached value,
        // the fixed 68, then targetId.
        return ApiClient.getInstance().getCommonService()
                .getChannelList(DeviceInfo.getMuid(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        countryCode,
                        UiUtils.getCachedValue(),
                        68,
                        targetId
                );
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable PaintChannelList result) {
        if (callback != null) {
            // Always reports exception as false, regardless of the base task's flag.
            callback.onResult(executed, false, result);
        }
    }
}
