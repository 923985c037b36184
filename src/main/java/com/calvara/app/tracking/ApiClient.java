/*
 * Builds the Retrofit service that ClickLimitController uses for fetchConfig, on HttpManager's
 * shared HTTP client with Gson conversion. It also builds the {"muid": ...} JSON body those
 * requests carry.
 */
package com.calvara.app.tracking;

import androidx.annotation.NonNull;

import com.calvara.app.api.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {
    // retrofit inst
    private ApiService service;

    /**
     * Retrofit's builder rejects a base URL whose path does not end in "/".
     */
    public ApiClient(@NonNull String base) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(HttpManager.getInstance().getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * On JSONException the stack trace is printed and the object is still returned, possibly
     * without the muid key.
     */
    public static JSONObject buildMuidJson(@NonNull String muid) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("muid", muid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public ApiService getService() {
        return service;
    }
}
