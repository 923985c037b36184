/*
 * Logs a Facebook user in by posting a JSON body with the device muid and an info object holding
 * the app id, the Facebook id and any non-empty name, avatar and email. The locally known name,
 * avatar and id are then copied onto the returned profile before it is passed to the callback.
 */
package art.color.planet.paint.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FacebookLoginTask extends ApiTask<UserProfile> {
    private final String facebookId;
    private final String userName;
    private final String avatar;
    private final String email;
    private final ResultCallback<UserProfile> callback;

    public FacebookLoginTask(String facebookId, String userName, String avatar, String email, ResultCallback<UserProfile> callback) {
        this.facebookId = facebookId;
        this.userName = userName;
        this.avatar = avatar;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<UserProfile>> createCall() {
        // The JSON is built fresh on each call, so it reflects the muid at the time execute runs.
        return ApiClient.getInstance().getMainService().loginWithFacebook(new JsonRequestBody(buildLoginJson().toString()));
    }

    /**
     * Shape: {"muid":..., "info":{"fb_app_id":..., "facebook_id":..., plus optional user_name,
     * avatar, email}}; a null or empty optional value is left out rather than sent as an empty
     * string.
     */
    protected JSONObject buildLoginJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("muid", DeviceInfo.getMuid());
            JSONObject infoObj = new JSONObject();
            infoObj.put("fb_app_id", AppContext.getContext().getString(R.string.facebook_app_id));
            infoObj.put("facebook_id", facebookId);
            if (!TextUtils.isEmpty(userName)) {
                infoObj.put("user_name", userName);
            }

            if (!TextUtils.isEmpty(avatar)) {
                infoObj.put("avatar", avatar);
            }

            if (!TextUtils.isEmpty(email)) {
                infoObj.put("email", this.email);
            }
            obj.put("info", infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable UserProfile data) {
        if (callback != null) {
            // The profile is changed in place, so the caller gets the server data with localName,
            // localAvatar and localUserId taken from this task's inputs.
            if (data != null) {
                data.localName = this.userName;
                data.localAvatar = this.avatar;
                data.localUserId = this.facebookId;
            }
            // networkError is always passed as false here, whatever ApiTask reported.
            this.callback.onResult(success, false,data);
        }
    }
}
