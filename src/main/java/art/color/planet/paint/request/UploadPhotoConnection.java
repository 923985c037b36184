/*
 * Uploads the image file at filePath as a multipart request together with three text parts: a
 * value read through GVConfig, a signature over the JSON request data, and that JSON itself.
 * BaseConnection calls getRequestCall to build the Retrofit call, and the result reaches the
 * optional callback through onFinished.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.UploadPhotoData;
import art.color.planet.paint.utils.FetchCallback;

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

public class UploadPhotoConnection extends BaseConnection<UploadPhotoData> {
    private FetchCallback<UploadPhotoData> callback;
    /**
     * Path of the file wrapped into the request body when getRequestCall runs; it is not checked
     * here.
     */
    private String filePath;

    public UploadPhotoConnection(String filePath, FetchCallback<UploadPhotoData> callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<UploadPhotoData>> getRequestCall() {
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                new File(filePath));

        // The file travels in a single part named "img", with "img" also given as its filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("img", "img", requestBody);
        List<MultipartBody.Part> fileParams = new ArrayList<>();
        fileParams.add(body);

        // The JSON is turned into a string once, and that same string is both signed and sent, so
        // the "sig" part always matches the "data" part exactly.
        String requestData = getRequestData().toString();
        String parametersSign = RequestHelper.getParametersSign(requestData);

        // The map keys become the part names "skv", "sig" and "data" through the API's part map.
        Map<String, RequestBody> params = new HashMap<>();
        RequestBody skvBody = RequestBody.create(MediaType.parse("text/plain"), GVConfig.optString("", "LianJie@SZ", "WoShou@K"));
        params.put("skv", skvBody);
        RequestBody sigBody = RequestBody.create(MediaType.parse("text/plain"), parametersSign);
        params.put("sig", sigBody);
        RequestBody dataBody = RequestBody.create(MediaType.parse("text/plain"), requestData);
        params.put("data", dataBody);

        return MyRequestManager.getInstance().requestApi()
                .uploadPhoto(params, fileParams);
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject data = new JSONObject();
        try {
            // If GVUtils.getMUID returns null, JSONObject.put removes the key, so "muid" is simply
            // absent; a JSONException is only logged and the object is still returned.
            data.put("muid", GVUtils.getMUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onFinished(boolean result, boolean err, @Nullable UploadPhotoData data) {
        if (callback != null) {
            // The err flag is not forwarded; the second callback argument is always false.
            callback.finish(result, false, data);
        }
    }
}
