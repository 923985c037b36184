/*
 * Requests user-generated image data for a given user id from the common service's getUgcImage
 * endpoint, sending the device muid with it, and passes the PhotoData to the callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.PhotoData;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import retrofit2.Call;

public class UserInfoRequest extends ApiTask<PhotoData> {

    private ResultCallback<PhotoData> callback;
    /**
     * Not validated here; it is sent as given.
     */
    private String userId;

    public UserInfoRequest(String userId, ResultCallback<PhotoData> callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<PhotoData>> createCall() {
        return ApiClient.getInstance().getCommonService().getUgcImage(
                DeviceInfo.getMuid(),
                userId
        );
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable PhotoData result) {
        if (callback != null) {
            // The exception flag is forced to false.
            callback.onResult(executed, false, result);
        }
    }
}
