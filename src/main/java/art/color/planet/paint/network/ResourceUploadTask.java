/*
 * Uploads painting progress as a signed multipart request made of an optional meta-data file, an
 * optional resource file, and JSON describing the device and the user's counts. createCall wraps
 * each existing file in ProgressRequestBody so upload progress reaches the UploadProgressListener
 * as a percentage, and it signs the exact JSON string it sends. The stored call blocks a second
 * createCall until deliver or cancel clears it. The result callback is nulled after its first use,
 * so a write failure followed by deliver notifies it at most once.
 */
package art.color.planet.paint.network;

import androidx.annotation.Nullable;

import com.calvara.app.core.AppContext;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.api.RequestSigner;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;

import art.color.planet.paint.utils.DeviceUtils;
import art.color.planet.paint.utils.ResultCallback;

import java.io.File;
import java.math.BigDecimal;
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

import logging.core.Logger2;

public class ResourceUploadTask extends ApiTask<Object>{
    private final int myArtCount;
    private final int myPhotoCount;
    private final int selectionCount;
    /**
     * Sent only as a JSON field; it is not derived from either file.
     */
    private final long fileSize;
    private final File metaFile;
    private final File resourceFile;
    /**
     * Set by createCall and cleared by deliver and cancel, after which createCall builds a new
     * request.
     */
    private Call<ApiResponse<Object>> call;
    /**
     * Nulled by a write failure, deliver or cancel, so it fires at most once per run and not at
     * all after a cancel.
     */
    private ResultCallback<Object> resultCallback;
    /**
     * May be set after construction. deliver and cancel clear it, which stops any further progress
     * reports.
     */
    private UploadProgressListener progressListener;

    public void setProgressListener(UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ResourceUploadTask(int myArtCount, int myPhotoCount, int selectionCount, long fileSize, File
            metaFile, File resourceFile, ResultCallback<Object> callback) {
        this.myArtCount = myArtCount;
        this.myPhotoCount = myPhotoCount;
        this.selectionCount = selectionCount;
        this.fileSize = fileSize;
        this.metaFile = metaFile;
        this.resourceFile = resourceFile;
        this.resultCallback = callback;
    }

    @Override
    protected Call<ApiResponse<Object>> createCall() {
        if(call != null){
            return null;
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        // A null or missing file just leaves out its part; the request can go out with no file
        // parts at all.
        if(metaFile != null && metaFile.exists()){
            RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), metaFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("meta_data", "meta_data", new
                    ProgressRequestBody(file, new ProgressRequestBody.UploadCallback() {
                        @Override
                        public void onWriteFailed() {
                            // Reports failure while the upload is still running, then nulls the
                            // callback so the later deliver does not report it again.
                            if(resultCallback != null){
                                resultCallback.onResult(false, false, null);
                                resultCallback = null;
                            }
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalBytesCount, boolean done) {
                            if(progressListener != null) {
                                BigDecimal total = new BigDecimal(totalBytesCount);
                                BigDecimal progress = new BigDecimal(bytesWritten);
                                // Rounded to two decimals before scaling. For example, 1234 of
                                // 5000 bytes gives 0.2468, which rounds to 0.25, so 25.0 is
                                // reported. Meta progress can reach 100.
                                float value = progress.divide(total, 2, BigDecimal
                                        .ROUND_HALF_UP)
                                        .floatValue();
                                progressListener.onMetaProgress(value * 100);
                            }
                            Logger2.info(" ProgressRequestBody json: " +bytesWritten + "/"+totalBytesCount);
                        }
                    }));
            parts.add(body);
        }

        if(resourceFile != null && resourceFile.exists()){
            RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), resourceFile);
            // The form field name and the file name are both "resource".
            MultipartBody.Part body = MultipartBody.Part.createFormData("resource", "resource", new
                    ProgressRequestBody(file, new ProgressRequestBody.UploadCallback() {
                        @Override
                        public void onWriteFailed() {
                            if(resultCallback != null){
                                resultCallback.onResult(false, false, null);
                                resultCallback = null;
                            }
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalBytesCount, boolean
                                done) {
                            if(progressListener != null){
                                BigDecimal total = new BigDecimal(totalBytesCount);
                                BigDecimal progress = new BigDecimal(bytesWritten);
                                float value = progress.divide(total, 2, BigDecimal.ROUND_HALF_UP).floatValue();
                                value = value * 100;
                                // Resource progress is capped at 99. For example, 4996 of 5000
                                // bytes gives 0.9992, which rounds to 1.00; that scales to 100 and
                                // is reported as 99.
                                if(value == 100f) value = 99;
                                progressListener.onResourceProgress(value);
                            }
                            Logger2.info(" ProgressRequestBody 222: " + bytesWritten + "/"+totalBytesCount);
                        }
                    }));
            parts.add(body);
        }

        // Serialized once, so the signature covers the same string sent in the data part.
        String json = buildJson().toString();
        String sig = RequestSigner.sign(json);
        RequestBody skv = RequestBody.create(MediaType.parse("text/plain"), ConfigApi
                .getString("","LianJie@SZ", "WoShou@K"));
        RequestBody requestSig = RequestBody.create(MediaType.parse("text/plain"), sig);
        RequestBody requestJson = RequestBody.create(MediaType.parse("text/plain"),
                json);
        // Carries the same skv, sig and data text fields as AvatarUploadTask's multipart path.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("skv", skv);
        map.put("sig", requestSig);
        map.put("data", requestJson);

        call = ApiClient.getInstance().getCommonService()
                .uploadPaintingProgress(map, parts);
        return call;
    }

    @Override
    protected void deliver(boolean success, boolean fatal, @Nullable Object result) {
        if (resultCallback != null) {
            // fatal is dropped and false is passed in its place.
            resultCallback.onResult(success, false, result);
            resultCallback = null;
        }
        // Clearing call lets the task run again. The progress listener is dropped too, so it must
        // be set again before a rerun.
        this.progressListener = null;
        this.call = null;
    }

    /**
     * Aborts the request without notifying anyone: the callback is dropped rather than told of a
     * failure.
     */
    public void cancel() {
        if(call != null){
            call.cancel();
            call = null;
        }
        resultCallback = null;
        progressListener = null;
    }

    protected JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("muid", DeviceInfo.getMuid());
            jsonObject.put("app_package_name", "art.color.planet.oil.paint.canvas.number.free");
            String country = DeviceInfo.getCountry(AppContext.getContext());
            // The country falls back to an empty string, so the JSON field is never absent.
            if (country == null) {
                country = "";
            }
            jsonObject.put("country", country);
            jsonObject.put("device_type", "phone");
            jsonObject.put("device_name", DeviceUtils.getDeviceName());
            jsonObject.put("platform", "android");
            jsonObject.put("my_art_count", myArtCount);
            jsonObject.put("my_photo_count", myPhotoCount);
            jsonObject.put("selection_count", selectionCount);
            jsonObject.put("file_size", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public interface UploadProgressListener {
        void onResourceProgress(float value);
        void onMetaProgress(float value);
    }
}
