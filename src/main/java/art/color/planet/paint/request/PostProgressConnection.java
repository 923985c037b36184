/*
 * Uploads the user's progress as one multipart request. The request holds an optional metadata
 * file and an optional resource file, plus three text parts: a config key, a signature and the
 * JSON summary from getRequestData. Each file is wrapped in a ProgressRequestBody whose listener
 * turns bytes written into a percentage for the optional Callback set by setCallback, while the
 * final result goes to the FetchCallback. The call field doubles as an in-flight marker:
 * getRequestCall will not build a second upload while it is set, and onFinished and cancel clear
 * it together with the callbacks.
 */
package art.color.planet.paint.request;

import androidx.annotation.Nullable;

import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.GVDeviceUtils;

import com.calvara.app.base.connection.RequestHelper;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;

import java.io.File;
import java.math.BigDecimal;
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

import timber.log.Timber;

public class PostProgressConnection extends BaseConnection<Object> {
    private final int myArtCount;
    private final int myPhotoCount;
    private final int selectionCount;
    private final long fileSize;
    private final File metaDataFile;
    private final File resourceFile;
    /**
     * Not final because onFinished and cancel null it, so events arriving after those find no
     * receiver.
     */
    private FetchCallback<Object> fetchCallback;

    /**
     * Set when a call is built and cleared by cancel or onFinished; non-null means an upload is
     * outstanding on this instance.
     */
    private Call<ResultData<Object>> call;
    private Callback callback;

    public PostProgressConnection(int myArtCount, int myPhotoCount, int selectionCount,
                                  long fileSize, File metaDataFile, File resourceFile,
                                  FetchCallback<Object> fetchCallback) {
        this.myArtCount = myArtCount;
        this.myPhotoCount = myPhotoCount;
        this.selectionCount = selectionCount;
        this.fileSize = fileSize;
        this.metaDataFile = metaDataFile;
        this.resourceFile = resourceFile;
        this.fetchCallback = fetchCallback;
    }

    /**
     * Cancels the outstanding call if there is one and drops both callbacks, so progress ticks and
     * the finish that follow a cancel reach no one.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        fetchCallback = null;
        callback = null;
    }

    @Override
    protected Call<ResultData<Object>> getRequestCall() {
        // Returns null instead of building a second upload while a previous call is still held.
        if (call != null) {
            return null;
        }

        List<MultipartBody.Part> upload_files = new ArrayList<>();

        // A null or absent file is skipped; if neither file exists the request still goes out
        // carrying only the text parts.
        if (metaDataFile != null && metaDataFile.exists()) {
            RequestBody meta_data = RequestBody.create(MediaType.parse("multipart/form-data"), metaDataFile);
            ProgressRequestBody meta_dataProgressBody = new ProgressRequestBody(meta_data, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (callback != null) {
                        BigDecimal bytesWrittenB = new BigDecimal(bytesWritten);
                        BigDecimal contentLengthB = new BigDecimal(contentLength);
                        // Bytes over length, rounded half up to two decimals, then scaled to
                        // percent: 512 of 1024 gives 0.50 and so 50.
                        float progressF = bytesWrittenB.divide(contentLengthB, 2, BigDecimal.ROUND_HALF_UP).floatValue() * 100f;
                        callback.onMetaProgress(progressF);
                    }
                    Timber.v(" ProgressRequestBody json: " + bytesWritten + "/" + contentLength);
                }

                @Override
                public void onError() {
                    // A transfer error reports failure straight to the fetch callback with a null
                    // body.
                    if (fetchCallback != null) {
                        fetchCallback.finish(false, false, null);
                    }
                }
            });
            MultipartBody.Part meta_dataBody = MultipartBody.Part.createFormData("meta_data", "meta_data", meta_dataProgressBody);
            upload_files.add(meta_dataBody);
        }

        if (resourceFile != null && resourceFile.exists()) {
            RequestBody resource = RequestBody.create(MediaType.parse("multipart/form-data"), resourceFile);
            ProgressRequestBody resource222ProgressBody = new ProgressRequestBody(resource, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (callback != null) {
                        BigDecimal bytesWrittenB = new BigDecimal(bytesWritten);
                        BigDecimal contentLengthB = new BigDecimal(contentLength);
                        float progressF = bytesWrittenB.divide(contentLengthB, 2, BigDecimal.ROUND_HALF_UP).floatValue() * 100f;
                        // Held at 99 so the resource bar never reads 100 from transfer progress
                        // alone; for example 999 of 1000 rounds to 1.00, giving 100, which is
                        // shown as 99.
                        if (progressF == 100f) {
                            progressF = 99f;
                        }
                        callback.onResourceProgress(progressF);
                    }
                    Timber.v(" ProgressRequestBody 222: " + bytesWritten + "/" + contentLength);
                }

                @Override
                public void onError() {
                    if (fetchCallback != null) {
                        fetchCallback.finish(false, false, null);
                    }
                }
            });
            MultipartBody.Part resource222Body = MultipartBody.Part.createFormData("resource", "resource", resource222ProgressBody);
            upload_files.add(resource222Body);
        }

        // The JSON is serialized once, and that same string is both signed and sent as data, so
        // the signature always matches the payload text.
        String dataString = getRequestData().toString();
        String sig = RequestHelper.getParametersSign(dataString);
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        requestBodyMap.put("skv", RequestBody.create(MediaType.parse("text/plain"), GVConfig.optString("", "LianJie@SZ", "WoShou@K")));//接口KEY
        requestBodyMap.put("sig", RequestBody.create(MediaType.parse("text/plain"), sig));//签名
        requestBodyMap.put("data", RequestBody.create(MediaType.parse("text/plain"), dataString));//发送内容
        // Kept so that a repeated getRequestCall or a cancel can see the outstanding upload.
        call = MyRequestManager.getInstance().requestApi().uploadProgress(requestBodyMap, upload_files);

        return call;
    }

    @NotNull
    protected JSONObject getRequestData() {
        // Country is sent as an empty string when unknown; the three counts and the file size are
        // sent exactly as given to the constructor.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("muid", GVUtils.getMUID());
            requestData.put("app_package_name", "art.color.planet.oil.paint.canvas.number.free");
            String highestLevelCountry = GVUtils.getHighestLevelCountry(GVApplication.getContext());
            if(highestLevelCountry == null) {
                highestLevelCountry = "";
            }
            requestData.put("country", highestLevelCountry);
            requestData.put("device_type", "phone");
            requestData.put("device_name", GVDeviceUtils.getDeviceBrand());
            requestData.put("platform", "android");
            requestData.put("my_art_count", myArtCount);
            requestData.put("my_photo_count", myPhotoCount);
            requestData.put("selection_count", selectionCount);
            requestData.put("file_size", fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestData;
    }

    @Override
    protected void onFinished(boolean success, boolean isCache, @Nullable Object body) {
        // The fetch callback is used and then cleared; the progress callback and call are cleared
        // as well, so a later getRequestCall on this instance can build a fresh upload.
        if (null != fetchCallback) {
            fetchCallback.finish(success, false, body);
            fetchCallback = null;
        }
        callback = null;
        call = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Progress receiver: the metadata part reports up to 100 and the resource part up to 99, both
     * as percentages.
     */
    public interface Callback {
        void onMetaProgress(float progress);

        void onResourceProgress(float progress);
    }
}
