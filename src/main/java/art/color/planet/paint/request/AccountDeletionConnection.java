/*
 * Posts an account-deletion request whose JSON body carries the device's muid, and relays the
 * outcome to a callback. getRequestCall builds the body through getRequestData each time it runs,
 * so the muid is read fresh for every request.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AccountDeletionConnection extends BaseConnection<Object> {

    private final FetchCallback<Object> callback;

    public AccountDeletionConnection(FetchCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<Object>> getRequestCall() {
        return  MyRequestManager.getInstance().userInfoApi().postAccountsDeletion(new PostJsonBody(getRequestData().toString()));
    }

    /**
     * Builds a one-field object such as {"muid": ...}; a new object is made on every call.
     */
    @NotNull
    protected JSONObject getRequestData() {
        JSONObject root = new JSONObject();
        try {
            root.put("muid", GVUtils.getMUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable Object data) {
        // Unlike several other connections here, networkError is passed through unchanged.
        if (callback != null) {
            callback.finish(success, networkError, data);
        }
    }
}
