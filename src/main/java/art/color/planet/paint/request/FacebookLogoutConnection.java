/*
 * Posts a logout request for a social-login id, sending the muid, the app id from the
 * facebook_app_id resource and the id as one flat JSON object. The result goes to a callback with
 * networkError always false.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.R;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FacebookLogoutConnection extends BaseConnection<Object> {

    private final String facebookId;
    private final FetchCallback<Object> callback;

    public FacebookLogoutConnection(String facebookId, FetchCallback<Object> callback) {
        this.facebookId = facebookId;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<Object>> getRequestCall() {
        return  MyRequestManager.getInstance().userInfoApi().facebookLogout(new PostJsonBody(getRequestData().toString()));
    }

    /**
     * Unlike the login body, all fields sit at the top level with no info wrapper: {muid,
     * fb_app_id, facebook_id}.
     */
    @NotNull
    protected JSONObject getRequestData() {
        JSONObject root = new JSONObject();
        try {
            root.put("muid", GVUtils.getMUID());
            root.put("fb_app_id", GVApplication.getContext().getString(R.string.facebook_app_id));
            root.put("facebook_id", facebookId);
        } catch (JSONException e) {
            // Errors are only printed; the body keeps whatever fields were set before the failure.
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable Object data) {
        // A null callback drops the result.
        if (callback != null) {
            callback.finish(success, false, data);
        }
    }
}
