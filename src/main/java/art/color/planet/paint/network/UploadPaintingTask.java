/*
 * Uploads an image file as a multipart request. The file goes as part img; the text parts carry a
 * JSON data string holding the muid, a signature of that exact string from RequestSigner, and an
 * skv value read through ConfigApi. The result reaches the ResultCallback with networkError always
 * false.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.UploadPhotoData;
import art.color.planet.paint.utils.ResultCallback;

import com.calvara.app.core.api.RequestSigner;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.base.device.DeviceInfo;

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

public class UploadPaintingTask extends ApiTask<UploadPhotoData> {

    private String filePath;
    private ResultCallback<UploadPhotoData> callback;

    public UploadPaintingTask(String filePath, ResultCallback<UploadPhotoData> callback){
        this.filePath=filePath;
        this.callback=callback;
    }

    @Override
    protected Call<ApiResponse<UploadPhotoData>> createCall() {

        // The File is only wrapped here; OkHttp reads its content when it writes the body, so a
        // bad path shows up as a request failure rather than an exception from this method.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("img", "img", RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath)));
        List<MultipartBody.Part> data = new ArrayList<MultipartBody.Part>();
        data.add(filePart);

        JSONObject dataObj = createMuidPayload();
        String dataContent = dataObj.toString();
        // sig is computed over the exact string sent as the data part, so any change to how one is
        // built must be made to the other.
        String sig= RequestSigner.sign(dataContent);

        Map<String, RequestBody> requestBodyMap = new HashMap<String, RequestBody>();
        requestBodyMap.put("skv", RequestBody.create(MediaType.parse("text/plain"), ConfigApi.getString("","YOUR_SKV_KEY","YOUR_SKV_SALT")));
        requestBodyMap.put("sig", RequestBody.create(MediaType.parse("text/plain"), sig));
        requestBodyMap.put("data", RequestBody.create(MediaType.parse("text/plain"), dataContent));

        return ApiClient.getInstance().getCommonService().uploadUgc(requestBodyMap,data);
    }

    /**
     * Returns {"muid": ...}; on a JSONException the object stays empty and is still signed and
     * sent.
     */
    protected JSONObject createMuidPayload() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("muid", DeviceInfo.getMuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void deliver(boolean success, boolean networkError, @Nullable UploadPhotoData data) {
        if (callback != null) {
            callback.onResult(success, false, data);
        }
    }

}
