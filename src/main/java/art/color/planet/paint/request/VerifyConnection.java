/*
 * Sends a purchase's raw JSON to the receipt verification endpoint together with user, device and
 * locale fields, then decodes the returned verification details. BaseConnection calls
 * getRequestCall, which posts the JSON built by getRequestData. When the request ends, onFinished
 * parses the verifyInfo string into a Products object on the data before passing everything to the
 * optional callback.
 */
package art.color.planet.paint.request;

import android.os.Build;

import androidx.annotation.Nullable;

import art.color.planet.paint.request.bean.Products;
import art.color.planet.paint.request.bean.VerifyData;
import art.color.planet.paint.utils.FetchCallback;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.connection.PostJsonBody;
import com.calvara.app.base.connection.result.ResultData;
import com.calvara.app.base.utils.GVUtils;
import com.calvara.app.framework.GVApplication;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class VerifyConnection extends BaseConnection<VerifyData> {
    /**
     * Intended values for purchaseType, which is copied into "purchase_type" as given.
     */
    public static final String TYPE_SUBSCRIPTIONS = "subscriptions";
    public static final String TYPE_PRODUCTS = "products";

    private FetchCallback<VerifyData> callback;
    private String purchaseType;
    /**
     * The purchase's JSON, sent unchanged as "original_json".
     */
    private String originalJson;

    public VerifyConnection(String purchaseType, String originalJson, FetchCallback<VerifyData> callback) {
        this.purchaseType = purchaseType;
        this.originalJson = originalJson;
        this.callback = callback;
    }

    @Override
    protected Call<ResultData<VerifyData>> getRequestCall() {
        return MyRequestManager.getInstance().userInfoApi()
                .verify(PostJsonBody.create(getRequestData().toString()));
    }

    @NotNull
    protected JSONObject getRequestData() {
        JSONObject data = new JSONObject();
        try {
            data.put("muid", GVUtils.getMUID());
            data.put("app_package_name", GVApplication.getContext().getPackageName());
            // A fixed integer written directly, not read from package information.
            data.put("app_version", 72);
            data.put("purchase_type", purchaseType);
            data.put("original_json", originalJson);
            // Null brand or model is replaced by "" so the key is kept; org.json's put with a null
            // value would remove it.
            data.put("phone_brand", Build.BRAND != null ? Build.BRAND : "");
            data.put("phone_model", Build.MODEL != null ? Build.MODEL : "");
            // Sends "pad" when Utils.isTabletDevice returns true, otherwise "phone".
            data.put("device_model", Utils.isTabletDevice(GVApplication.getContext()) ?
                    "pad" : "phone");
            data.put("device_time_zone", Utils.getTimeZone());
            String country = GVUtils.getHighestLevelCountry(GVApplication.getContext());
            data.put("country", country != null ? country : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onFinished(boolean result, boolean err, @Nullable VerifyData data) {
        if (callback != null) {
            if (data != null) {
                try {
                    // verifyInfo holds a JSON string that Gson decodes into Products; a null
                    // verifyInfo yields null, and any parse exception is swallowed, leaving
                    // products as it was.
                    data.products = new Gson().fromJson(data.verifyInfo,
                            Products.class);
                } catch (Exception ignored) {
                }
            }
            // Here err is forwarded as the second callback argument, unchanged.
            callback.finish(result, err, data);
        }
    }
}
