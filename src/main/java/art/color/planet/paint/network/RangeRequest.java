/*
 * Fetches paint items for a key and a start/end pair from the common service's getImageItems
 * endpoint, along with device, region and algorithm-version values. The PaintList goes to a
 * callback that the caller can detach with clearCallback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.storage.AlgoVersion;
import art.color.planet.paint.remote.model.PaintList;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import retrofit2.Call;

public class RangeRequest extends ApiTask<PaintList> {
    /**
     * Mutable so clearCallback can drop the receiver; deliver checks it before use.
     */
    private ResultCallback<PaintList> callback;
    private String key;
    private long start;
    private long end;

    /**
     * start and end are passed through as given; their order and range are not checked here.
     */
    public RangeRequest(String key, long start, long end, ResultCallback<PaintList> callback) {
        this.key = key;
        this.start = start;
        this.end = end;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<PaintList>> createCall() {
        String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
        // A null country is sent as an empty string.
        countryCode = countryCode == null ? "" : countryCode;
        return ApiClient.getInstance().getCommonService()
                .getImageItems(
                        DeviceInfo.getMuid(),
                        "art.color.planet.oil.paint.canvas.number.free",
                        AlgoVersion.getLatestAlgoVersion(),
                        countryCode,
                        UiUtils.getCachedValue(),
                        key,
                        start,
                        end
                );
    }

    /**
     * After this, a late reply is dropped in deliver instead of reaching a receiver that has
     * gone away.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable PaintList result) {
        if (callback != null) {
            // The exception flag is always sent as false.
            callback.onResult(executed, false, result);
        }
    }
}
