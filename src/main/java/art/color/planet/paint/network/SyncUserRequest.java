/*
 * Fetches the UserProfile for this device's muid from the main service's getUserInfo endpoint and
 * passes it to the callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import retrofit2.Call;

public class SyncUserRequest extends ApiTask<UserProfile> {

    /**
     * Final, so unlike the detachable requests this receiver cannot be cleared.
     */
    private final ResultCallback<UserProfile> callback;

    public SyncUserRequest(ResultCallback<UserProfile> callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<UserProfile>> createCall() {
        return ApiClient.getInstance().getMainService().getUserInfo(DeviceInfo.getMuid());
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable UserProfile result) {
        if (callback != null) {
            // A null result is passed through as is, with exception forced to false, unlike the
            // Google login request.
            callback.onResult(executed, false, result);
        }
    }
}
