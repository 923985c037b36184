/*
 * Updates the user's name and avatar on the user-info service and forwards the returned profile to
 * an optional callback. getRequestCall picks one of two requests: a signed multipart upload
 * carrying a local avatar file, or a plain JSON post. Both requests take their payload from
 * getRequestData.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.helper.UserProfileHelper;
import art.color.planet.paint.request.bean.UserProfileData;
import art.color.planet.paint.utils.FetchCallback;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.RequestHelper;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.config.GVConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PostUserInfoConnection extends BaseConnection<UserProfileData> {
    private final String userName;
    private final String avatarUrl;
    private final FetchCallback<UserProfileData> callback;
    private final File avatarFile;

    public PostUserInfoConnection(String userName, String avatarUrl, File avatarFile, FetchCallback<UserProfileData> callback) {
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.avatarFile = avatarFile;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UserProfileData>> getRequestCall() {
        // The file upload is chosen only when no avatar URL was given, UserProfileHelper holds
        // "UPLOAD_LOCAL_AVATAR" as the avatar, and the file exists. In every other case, including
        // a missing file, the JSON post at the end is used.
        if(avatarUrl == null && "UPLOAD_LOCAL_AVATAR".equals(UserProfileHelper.getAvatarUrl())) {
            if(avatarFile != null && avatarFile.exists()) {
                RequestBody rb_file = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
                MultipartBody.Part avatarBody = MultipartBody.Part.createFormData("avatar", "avatar", rb_file);
                List<MultipartBody.Part> filePartList = new ArrayList<>();
                filePartList.add(avatarBody);
                // The payload is serialized once and that exact string is both signed and sent as
                // data, so the signature matches the text sent.
                String dataString = getRequestData().toString();
                String sig = RequestHelper.getParametersSign(dataString);
                Map<String, RequestBody> requestBodyMap = new HashMap<>();
                requestBodyMap.put("skv", RequestBody.create(MediaType.parse("text/plain"), GVConfig.optString("", "LianJie@SZ", "WoShou@K")));//接口KEY
                requestBodyMap.put("sig", RequestBody.create(MediaType.parse("text/plain"), sig));//签名
                requestBodyMap.put("data", RequestBody.create(MediaType.parse("text/plain"), dataString));//发送内容
                return MyRequestManager.getInstance().userInfoApi().postUserInfoWithFile(requestBodyMap, filePartList);
            }
        }
        // The JSON fallback carries no file, only the device id, name and avatar URL.
        return MyRequestManager.getInstance().userInfoApi().postUserInfo(new PostJsonBody(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("muid", GVUtils.getMUID());
            // With Android's JSONObject a null name or URL removes that key, so the local-upload
            // case sends no avatar_url field at all.
            requestData.put("user_name", userName);
            requestData.put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable UserProfileData body) {
        if (null != callback) {
            callback.finish(success, false, body);
        }
    }
}
