/*
 * Fetches the current user's profile by muid and passes it to the callback, with networkError
 * always reported as false.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import retrofit2.Call;

public class GetUserInfoConnection extends BaseConnection<UserProfileData> {

    private final FetchCallback<UserProfileData> callback;

    public GetUserInfoConnection(FetchCallback<UserProfileData> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserProfileData>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi().getUserInfo(GVUtils.getMUID());
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable UserProfileData data) {
        // A null callback drops the result.
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }
}
