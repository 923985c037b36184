package com.calvara.app.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app key given to HttpManager.init as query parameter "app_key" to requests for the
 * configured base URL. Other hosts (content downloads) are left alone.
 */
class CommonParamsInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String baseUrl = ServerConfig.baseUrl;
        String appKey = ServerConfig.appKey;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(baseUrl)
                || !request.url().toString().startsWith(baseUrl)
                || request.url().queryParameter("app_key") != null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().addQueryParameter("app_key", appKey).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
