/*
 * Fetches the user's items for the device's muid and the app package, and passes them to a
 * callback.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.UserItemsData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import retrofit2.Call;

public class GetUserItemsConnection extends BaseConnection<UserItemsData> {

    private final FetchCallback<UserItemsData> callback;

    public GetUserItemsConnection(FetchCallback<UserItemsData> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserItemsData>> getRequestCall() {
        // The muid is read each time the call is built.
        return MyRequestManager.getInstance().userInfoApi().getUserItems(
                GVUtils.getMUID(),
                "art.color.planet.oil.paint.canvas.number.free",
                72);
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable UserItemsData data) {
        // networkError is always passed as false; a null callback drops the result.
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }
}
