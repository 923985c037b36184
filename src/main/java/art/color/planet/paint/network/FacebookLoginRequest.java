/*
 * Posts a JSON body to the main service's logoutFacebook endpoint and reports the untyped result
 * through the callback. The body holds the device muid, the Facebook app id from string resources
 * and the given Facebook id.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import art.color.planet.oil.paint.canvas.number.free.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FacebookLoginRequest extends ApiTask<Object> {

    private final ResultCallback<Object> callback;
    private final String facebookId;

    public FacebookLoginRequest(String facebookId, ResultCallback<Object> callback) {
        super();
        this.facebookId = facebookId;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<Object>> createCall() {
        // The JSON is rebuilt on every createCall, reading the app context at that moment, so the
        // context must be set before the call is created.
        return ApiClient.getInstance().getMainService().logoutFacebook(new JsonRequestBody(buildRequestJson().toString()));
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable Object result) {
        if (callback != null) {
            // Passes false instead of the base task's exception flag.
            callback.onResult(executed, false, result);
        }
    }

    protected JSONObject buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());
            jsonObject.put("fb_app_id", AppContext.getContext().getString(R.string.facebook_app_id));
            jsonObject.put("facebook_id", facebookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
