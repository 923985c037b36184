package com.calvara.app.core.payment;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvara.app.api.HttpManager;
import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.base.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports completed in-app purchases (revenue log) to {domain}api/v1/iap/u1/revenue/log as JSON,
 * on HttpManager's client and domain. A failed report is not repeated.
 */
public class PaymentClient {

    private static volatile PaymentClient instance;

    private String appKey;
    private String marketingName;
    private String channel;

    private PaymentClient() {
    }

    public static PaymentClient getInstance() {
        if (instance == null) {
            synchronized (PaymentClient.class) {
                if (instance == null) {
                    instance = new PaymentClient();
                }
            }
        }
        return instance;
    }

    public void init(@NonNull Application application, String appKey, String marketingName, String channel) {
        this.appKey = appKey;
        this.marketingName = marketingName;
        this.channel = channel;
    }

    /**
     * @param store     the store that billed the purchase, e.g. "google"
     * @param position  where in the app the purchase started
     * @param price     price in the currency given
     */
    public void purchase(Context context, String channel, String userTag, String currency, String store,
                         String position, String productId, float price) {
        String baseUrl = HttpManager.getInstance().getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", appKey);
            json.put("muid", DeviceInfo.getMuid());
            json.put("device_model", marketingName);
            json.put("channel", TextUtils.isEmpty(channel) ? this.channel : channel);
            json.put("user_tag", userTag);
            json.put("country", DeviceInfo.getCountry(context));
            json.put("currency", currency);
            json.put("store", store);
            json.put("position", position);
            json.put("product_id", productId);
            json.put("price", (double) price);
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            return;
        }
        Request request = new Request.Builder()
                .url(baseUrl + "api/v1/iap/u1/revenue/log")
                .post(JsonRequestBody.of(json.toString()))
                .build();
        HttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
            }
        });
    }
}
