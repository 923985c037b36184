/*
 * Sends Google account data to the main service's loginWithGoogle endpoint and returns the
 * UserProfile to the callback, stamped with the locally known nickname, avatar and Google id.
 * buildRequestJson nests the account fields under info, next to a top-level muid. deliver reports
 * a missing profile as an error.
 */
package art.color.planet.paint.network;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GoogleLoginRequest extends ApiTask<UserProfile> {

    private final ResultCallback<UserProfile> callback;
    private final String googleId;
    private final String avatar;
    private final String nickname;
    private final String email;

    /**
     * Argument order is googleId, nickname, avatarUrl, email; all are Strings, so swapping two of
     * them still compiles.
     */
    public GoogleLoginRequest(String googleId, String nickname, String avatarUrl,String email, ResultCallback<UserProfile> callback) {
        super();
        this.googleId = googleId;
        this.nickname = nickname;
        this.avatar = avatarUrl;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<UserProfile>> createCall() {
        return ApiClient.getInstance().getMainService().loginWithGoogle(new JsonRequestBody(buildRequestJson().toString()));
    }

    protected JSONObject buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());

            JSONObject infoObject = new JSONObject();
            infoObject.put("google_project_id", "YOUR_GOOGLE_PROJECT_ID");
            infoObject.put("google_id", googleId);
            // Null or empty optional fields are left out of info entirely, while google_id is
            // always put.
            if (!TextUtils.isEmpty(nickname)) {
                infoObject.put("nickname", nickname);
            }
            if (!TextUtils.isEmpty(avatar)) {
                infoObject.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(email)) {
                infoObject.put("email", email);
            }
            jsonObject.put("info", infoObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable UserProfile result) {
        if (callback != null) {
            // A null result, whatever the base task reported, becomes executed false and exception
            // true, so callers see it as an error.
            if (result == null) {
                callback.onResult(false, true, null);
                return;
            }
            // The local fields come from the request's own values, not from the server reply, and
            // the exception flag passed on is false.
            result.localName = nickname;
            result.localAvatar = avatar;
            result.localUserId = googleId;
            callback.onResult(executed, false, result);
        }
    }
}
