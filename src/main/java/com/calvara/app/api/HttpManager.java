/*
 * Holds the app's single OkHttpClient. init builds it once, with common-parameter and app-info
 * interceptors, a 15 s connect timeout, a disk cache, redirect following, and body logging in
 * debug builds. It also stores the base URL and app key in ServerConfig. getClient and
 * newClientBuilder throw until init has run. ApiCallback adapts Retrofit callbacks, sending
 * cancelled calls nowhere, IOExceptions to onNetworkFailure and every other failure or unexpected
 * body to onError, and passes only responses whose ApiResponse error code is 200 to onSuccess.
 */
package com.calvara.app.api;

import android.app.Application;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.core.utils.DebugFlags;
import com.calvara.app.base.utils.FileUtils;

import logging.core.Logger2;

// Okhttp3客户端管理器
public final class HttpManager {

    /**
     * Null until init; written only inside init, under the instance lock that getClient also
     * takes.
     */
    private OkHttpClient client;

    /**
     * The holder class is initialized on the first call, and the JVM runs that initialization
     * once, so every caller gets the same instance.
     */
    public static HttpManager getInstance() {
        return HttpManager.SingletonHolder.INSTANCE;
    }

    /**
     * The new builder starts from the configured client's interceptors, cache and timeout; it
     * throws before init, like getClient.
     */
    public OkHttpClient.Builder newClientBuilder() {
        return getClient().newBuilder();
    }

    public synchronized OkHttpClient getClient() {
        if (null == client) {
            throw new RuntimeException("Manager Need Build First!");
        }
        return client;
    }

    /**
     * Unsynchronized read of the static; null until init or setServerConfig has run.
     */
    public String getBaseUrl() {
        return ServerConfig.baseUrl;
    }

    public synchronized void init(@NonNull Application app, @NonNull final String baseUrl, @NonNull final String appKey) {
        // A second init returns before setServerConfig, so its baseUrl and appKey are ignored and
        // the first client stays.
        if (null != client) {
            Logger2.error("HttpClient has aleadly build!");
            return;
        }
        setServerConfig(baseUrl, appKey);
        // 50L * 1024L * 1024L is 52,428,800 bytes; the L suffixes keep the multiplication in long.
        File httpCacheDirectory = FileUtils.getDiskCacheDir(app, "request-cache");
        // Application interceptors run in the order added, so the debug logger added later sees
        // requests after both of these have run.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new AppInfoInterceptor(app))
                .connectTimeout(15, TimeUnit.SECONDS)
                .cache(new Cache(httpCacheDirectory, 50L * 1024L * 1024L)) // 50 MiB
                .followRedirects(true);
        // add log interceptor in debug mode
        HttpLoggingInterceptor interceptor = null;
        if (DebugFlags.isDebug()) {
            interceptor = new HttpLoggingInterceptor(
                    new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(@NonNull String message) {
                            Logger2.debug(message);
                        }
                    }
            );
            // BODY level logs request and response lines, headers and full bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        client = builder.build();
    }

    /**
     * Public and unlocked; calling it after init changes what getBaseUrl returns, but the built
     * client is not rebuilt.
     */
    public void setServerConfig(@NonNull final String baseUrl, @NonNull final String appKey) {
        ServerConfig.baseUrl = baseUrl;
        ServerConfig.appKey = appKey;
    }

    private HttpManager() {
    }

    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public static abstract class ApiCallback<T> implements Callback<T> {

        /**
         * The default failure handlers end in onRequestFinished; an override that skips super
         * loses that hook.
         */
        public void onNetworkFailure(IOException e) {
            onRequestFinished();
        }

        public void onError(Throwable ex) {
            onRequestFinished();
        }

        public void onRequestFinished() {
            // request finished callback
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            // A cancelled call gets no callback at all, not even onRequestFinished.
            if (call != null && call.isCanceled()) {
                return;
            }
            if (throwable instanceof IOException) {
                onNetworkFailure((IOException) throwable);
            } else {
                onError(throwable);
            }
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response == null) {
                onError(new RuntimeException("Unexpected response empty"));
                return;
            }

            T body = response.body();
            // A non-2xx status, or a body that is not an ApiResponse, is reported through
            // onError.
            if (!response.isSuccessful() || !(body instanceof ApiResponse)) {
                onError(new RuntimeException("Unexpected response " + response));
                return;
            }
            ApiResponse apiResponse = (ApiResponse) body;
            Logger2.info("okhttp-resultdata %s", apiResponse.toString());
            // Success means error.code 200 inside the body, not just HTTP success. A null error
            // is reported through onError.
            if (apiResponse.error == null) {
                onError(new RuntimeException("Unexpected response " + response));
                return;
            }
            // Example: HTTP 200 whose body carries error.code 401 is logged and goes to onError.
            // The success path does not call onRequestFinished itself.
            if (200 == apiResponse.error.code) {
                onSuccess(response, body);
            } else {
                Logger2.error("Unexpected response, code: %s, error msg: %s, error_type: %s",
                        apiResponse.error.code, apiResponse.error.message, apiResponse.error.errorType);
                onError(new RuntimeException("Unexpected response " + response));
            }
        }

        public abstract void onSuccess(Response<T> response, T body);
    }
}
