/*
 * Sends a Google sign-in to the user-info service and hands the resulting profile to an optional
 * FetchCallback. getRequestCall wraps the JSON from getRequestData in a PostJsonBody and posts it
 * through the shared user-info Retrofit API. The base connection then reports the outcome to
 * onFinished. onFinished fills the profile with the identity values held since construction before
 * passing it on.
 */
package art.color.planet.paint.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GoogleLoginConnection extends BaseConnection<UserProfileData> {
    private final String userName;
    private final String avatar;
    private final String email;
    private final FetchCallback<UserProfileData> callback;
    private final String googleId;

    public GoogleLoginConnection(String googleId, String userName, String avatarUrl, String email, FetchCallback<UserProfileData> callback) {
        this.googleId = googleId;
        this.userName = userName;
        this.avatar = avatarUrl;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserProfileData>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi().googleLogin(new PostJsonBody(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject requestData = new JSONObject();
        // JSON errors are only printed, so a failed put leaves a partly filled object that is
        // still sent.
        try {
            requestData.put("muid", GVUtils.getMUID());
            JSONObject info = new JSONObject();
            info.put("google_project_id", "YOUR_GOOGLE_PROJECT_ID");
            info.put("google_id", googleId);
            // Null or empty profile fields are left out of the nested info object rather than sent
            // as empty strings, so only google_id is always present in it.
            if (!TextUtils.isEmpty(userName)) {
                info.put("nickname", userName);
            }
            if (!TextUtils.isEmpty(avatar)) {
                info.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(email)) {
                info.put("email", email);
            }
            requestData.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable UserProfileData data) {
        if (callback != null) {
            // A null profile is reported as failure with the second flag set to true, whatever the
            // success flag said.
            if (data == null) {
                callback.finish(false, true, null);
                return;
            }
            // The server profile's id, email and platform name are overwritten with the values
            // passed to the constructor before delivery.
            data.id = googleId;
            data.email = email;
            data.platformUserName = userName;
            callback.finish(success, false, data);
        }
    }
}
