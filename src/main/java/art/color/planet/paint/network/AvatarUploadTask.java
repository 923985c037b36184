/*
 * Sends a user-profile update, or, when the stored avatar URL holds the "UPLOAD_LOCAL_AVATAR"
 * marker, uploads the avatar image as a multipart request. Both service calls carry the JSON from
 * buildJson, which holds the device muid plus the constructor's userName and avatarUrl. On the
 * multipart path, that JSON string, its signature from RequestSigner.sign and a config value
 * travel as text/plain parts next to the file part. deliver forwards the outcome to the optional
 * callback.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import com.calvara.app.config.ConfigApi;
import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.core.api.RequestSigner;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import art.color.planet.paint.remote.model.UserProfile;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.utils.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AvatarUploadTask extends ApiTask<UserProfile> {

    private final String userName;
    /**
     * When null, this selects the multipart path if the marker is stored. It is also left out of
     * the JSON, because org.json's put with a null value removes the key.
     */
    private final String avatarUrl;
    private final File avatarFile;
    private final ResultCallback<UserProfile> resultCallback;

    public AvatarUploadTask(String userName, String avatarUrl, File avatarFile, ResultCallback<UserProfile> resultCallback) {

        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.avatarFile = avatarFile;
        this.resultCallback = resultCallback;
    }


    @Override
    protected Call<ApiResponse<UserProfile>> createCall() {
        // The multipart upload needs all three: no avatarUrl given, the stored avatar URL equal to
        // the "UPLOAD_LOCAL_AVATAR" marker, and the file present on disk. Anything else falls
        // through to updateUserInfo.
        if(avatarUrl == null && "UPLOAD_LOCAL_AVATAR".equals(UserProfileSync.getAvatarUrl())){
            if(avatarFile != null && avatarFile.exists()) {
                // The form field name and the file name are both "avatar". The part's media type
                // is multipart/form-data rather than an image type.
                MultipartBody.Part part = MultipartBody.Part.createFormData("avatar", "avatar", RequestBody.create(MediaType
                        .parse("multipart/form-data"), avatarFile));
                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(part);

                // Serialized once and reused for both the signature and the data part, so the
                // signed text is exactly the text sent. On this path avatarUrl is null, so the
                // JSON carries no avatar_url key.
                String json = buildJson().toString();
                String sig = RequestSigner.sign(json);
                RequestBody skv = RequestBody.create(MediaType.parse("text/plain"), ConfigApi
                        .getString("", "LianJie@SZ", "WoShou@K"));
                RequestBody requestSig = RequestBody.create(MediaType.parse("text/plain"), sig);
                RequestBody requestJson = RequestBody.create(MediaType.parse("text/plain"), json);
                // A raw Map that holds the three text fields skv, sig and data, which are sent
                // next to the file parts.
                Map map = new HashMap<String, RequestBody>();
                map.put("skv", skv);
                map.put("sig", requestSig);
                map.put("data", requestJson);
                return ApiClient.getInstance().getMainService().updateUserInfoMultipart(map, parts);
            }
        }
        // Used when avatarUrl is set, when the marker is absent or when the file is missing. This
        // path attaches no signature or skv field.
        JsonRequestBody requestBody = new JsonRequestBody(buildJson().toString());
        return ApiClient.getInstance().getMainService().updateUserInfo(requestBody);
    }

    protected JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());
            jsonObject.put("user_name", userName);
            jsonObject.put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void deliver(boolean success, boolean fatal, @Nullable UserProfile userProfile) {
        if(resultCallback != null){
            // The fatal argument is not passed on; the callback receives false in that position
            // every time.
            resultCallback.onResult(success, false, userProfile);
        }
    }
}
