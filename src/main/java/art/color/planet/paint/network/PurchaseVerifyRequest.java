/*
 * Sends a purchase's type and original JSON, with device, app and region details, to the main
 * service's verifyGoogleReceipt endpoint. On reply, deliver parses the returned verifyInfo JSON
 * into a Product before calling back. buildRequestJson collects every field when createCall runs.
 * deliver forwards the base task's executed and exception flags unchanged.
 */
package art.color.planet.paint.network;

import android.os.Build;

import androidx.annotation.Nullable;

import art.color.planet.paint.remote.model.Product;
import art.color.planet.paint.remote.model.VerifyData;
import art.color.planet.paint.utils.ResultCallback;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.core.AppContext;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PurchaseVerifyRequest extends ApiTask<VerifyData> {

    private ResultCallback<VerifyData> callback;
    private String purchaseType;
    private String originalJson;

    public PurchaseVerifyRequest(String purchaseType, String originalJson, ResultCallback<VerifyData> callback) {
        this.purchaseType = purchaseType;
        this.originalJson = originalJson;
        this.callback = callback;
    }

    @Override
    protected Call<ApiResponse<VerifyData>> createCall() {
        return ApiClient.getInstance().getMainService().verifyGoogleReceipt(JsonRequestBody.of(buildRequestJson().toString()));
    }

    protected JSONObject buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", DeviceInfo.getMuid());
            // app_package_name comes from the runtime context, while app_version is the fixed 68.
            jsonObject.put("app_package_name", AppContext.getContext().getPackageName());
            jsonObject.put("app_version", 68);
            jsonObject.put("purchase_type", purchaseType);
            jsonObject.put("original_json", originalJson);

            // The one variable holds the brand and then the model; each null becomes an empty
            // string.
            String model = Build.BRAND;
            jsonObject.put("phone_brand", model == null ? "" : model);
            model = Build.MODEL;
            jsonObject.put("phone_model", model == null ? "" : model);
            // The device class here comes from UiUtils.isTablet, and the UiUtils cached value is
            // sent as device_time_zone.
            jsonObject.put("device_model", UiUtils.isTablet(AppContext.getContext()) ? "pad" : "phone");
            jsonObject.put("device_time_zone", UiUtils.getCachedValue());
            String countryCode = DeviceInfo.getCountryCode(AppContext.getContext());
            jsonObject.put("country", countryCode != null ? countryCode : "");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void deliver(boolean executed, boolean exception, @Nullable VerifyData result) {
        if (callback != null) {
            try {
                // A null result skips parsing but is still passed to the callback.
                if (result != null) {
//                    result.verifyInfo 是 json 格式 如何映射成 Product
                    Gson gson = new Gson();
                    // Gson returns null for a null verifyInfo, so product ends up null. A parse
                    // error is swallowed and leaves product as it was, and the callback still
                    // receives the rest of the result.
                    result.product = gson.fromJson(result.verifyInfo, Product.class);
                }
            } catch (Exception exception1) {
//                不处理
            }

            callback.onResult(executed, exception, result);
        }
    }
}
