/*
 * Posts the device muid, a fixed google_project_id and the given Google id as a flat JSON body to
 * the main service's logoutGoogle endpoint, and passes the untyped result to the callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GoogleVerifyRequest extends ApiTask<Object> {

    private final ResultCallback<Object> callback;
    private final String googleId;

    public GoogleVerifyRequest(String googleId, ResultCallback<Object> callback) {
        super();
        this.googleId = googleId;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<Object>> createCall() {
        // The body is rebuilt from current device state each time createCall runs.
        return ApiClient.getInstance().getMainService().logoutGoogle(new JsonRequestBody(buildRequestJson().toString()));
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable Object result) {
        if (callback != null) {
            // The base task's exception flag is dropped, and false is passed instead.
            callback.onResult(executed, false, result);
        }
    }

    protected JSONObject buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());
            // Unlike the login request, the project id and Google id sit at the top level rather
            // than under info.
            jsonObject.put("google_project_id", "YOUR_GOOGLE_PROJECT_ID");
            jsonObject.put("google_id", googleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
