package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Asks the server to delete the account identified by this device's MUID.
 */
public class AccountDeletionConnection extends BaseConnection<Object> {

    private final FetchCallback<Object> callback;

    public AccountDeletionConnection(FetchCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<Object>> getRequestCall() {
        return  MyRequestManager.getInstance().userInfoApi().postAccountsDeletion(new JsonRequestBody(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject root = new JSONObject();
        try {
            root.put("muid", DeviceInfo.getMuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable Object data) {
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
    }
}
