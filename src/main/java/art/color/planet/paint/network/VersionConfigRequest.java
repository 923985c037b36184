/*
 * Fetches the UserItems for this device from the main service's getUserItems endpoint and passes
 * the result to the callback. The call sends the muid, a fixed package string and the fixed value
 * 68.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.UserItems;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import retrofit2.Call;

public class VersionConfigRequest extends ApiTask<UserItems> {

    private final ResultCallback<UserItems> callback;

    public VersionConfigRequest(ResultCallback<UserItems> callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<UserItems>> createCall() {
        // Goes through the main service, so it uses the shared HttpManager client rather than the
        // 30-second timeout copy used by the common service.
        return ApiClient.getInstance().getMainService().getUserItems(DeviceInfo.getMuid(), "art.color.planet.oil.paint.canvas.number.free", 68);
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable UserItems result) {
        if (callback != null) {
            callback.onResult(executed, false, result);
        }
    }
}
