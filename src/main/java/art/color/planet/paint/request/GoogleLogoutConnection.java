/*
 * Posts a Google sign-out for one Google id to the user-info service and forwards the raw result
 * to an optional callback. Unlike the login request, the id fields sit at the top level of the
 * JSON body beside muid rather than inside a nested info object.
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

public class GoogleLogoutConnection extends BaseConnection<Object> {
    private final FetchCallback<Object> callback;
    private final String googleId;

    public GoogleLogoutConnection(String googleId, FetchCallback<Object> callback) {
        this.googleId = googleId;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<Object>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi().googleLogout(new PostJsonBody(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("muid", GVUtils.getMUID());
            requestData.put("google_project_id", "YOUR_GOOGLE_PROJECT_ID");
            requestData.put("google_id", googleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable Object data) {
        // Success and body pass straight through with the second flag always false; with no
        // callback the result is simply dropped.
        if (null != callback) {
            callback.finish(success, false, data);
        }
    }
}
