/*
 * Logs the user in with a social-login id plus optional name, avatar and email, posting them as
 * JSON under an info object next to the muid. On completion it writes the id, email and name it
 * was given onto the returned profile before handing it to the callback, so those fields reflect
 * the local values rather than the server's.
 */
package art.color.planet.paint.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import art.color.planet.paint.R;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FacebookLoginConnection extends BaseConnection<UserProfileData> {

    private final String facebookId;
    private final String userName;
    private final String avatar;
    private final String email;

    private final FetchCallback<UserProfileData> callback;

    public FacebookLoginConnection(String facebookId, String userName, String avatar, String email, FetchCallback<UserProfileData> callback) {
        this.facebookId = facebookId;
        this.userName = userName;
        this.avatar = avatar;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserProfileData>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi().facebookLogin(new PostJsonBody(getRequestData().toString()));
    }

    /**
     * Builds {muid, info: {fb_app_id, facebook_id, plus any of user_name, avatar, email that are
     * non-empty}}; with only an email set, info holds three keys.
     */
    @NotNull
    protected JSONObject getRequestData() {
        JSONObject root = new JSONObject();
        try {
            root.put("muid", GVUtils.getMUID());
            JSONObject info = new JSONObject();
            info.put("fb_app_id", GVApplication.getContext().getString(R.string.facebook_app_id));
            info.put("facebook_id", facebookId);
            // Empty or null values are left out instead of being sent.
            if (!TextUtils.isEmpty(userName)) {
                info.put("user_name", userName);
            }
            if (!TextUtils.isEmpty(avatar)) {
                info.put("avatar", avatar);
            }
            if (!TextUtils.isEmpty(email)) {
                info.put("email", email);
            }
            root.put("info", info);
        } catch (JSONException e) {
            // The error is only printed, and the partly filled root is returned; info is absent if
            // the failure came before it was attached.
            e.printStackTrace();
        }
        return root;
    }

    @Override
    protected void onFinished(boolean success, boolean networkError, @Nullable UserProfileData data) {
        if (callback != null) {
            // The profile is changed in place, overwriting id, email and platformUserName; with a
            // null callback this does not happen.
            if (data != null) {
                data.id = facebookId;
                data.email = email;
                data.platformUserName = userName;
            }
            // networkError is always passed as false.
            callback.finish(success, false, data);
        }
    }
}
