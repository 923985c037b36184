/*
 * Holds one lazily created instance that builds and caches two Retrofit service proxies, each with
 * a Gson converter and a base URL read from GVConfig. Both getters use double-checked locking on
 * the class lock with volatile fields, so concurrent first calls build each proxy once and later
 * calls return the cached one without locking. GVApplication must have a context before either
 * getter runs.
 */
package art.color.planet.paint.request;

import com.calvara.app.base.connection.BaseRequestManager;
import com.calvara.app.config.GVConfig;
import com.calvara.app.framework.GVApplication;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRequestManager {
    private static volatile MyRequestManager sInstance;
    private volatile RequestApi requestApi;
    private volatile UserInfoApi userInfoApi;

    private MyRequestManager() {
    }

    // lazy load
    public static MyRequestManager getInstance() {
        // Checked once without the lock as the fast path and again inside it, so two threads
        // racing on first access cannot both construct an instance.
        if (sInstance == null) {
            synchronized (MyRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new MyRequestManager();
                }
            }
        }
        return sInstance;
    }

    protected String getUrl() {
        return GVConfig.optString("", "YingYongDomain");
    }

    public RequestApi requestApi() {
        // Fails at once with NullPointerException and this message when GVApplication has no
        // context yet.
        Objects.requireNonNull(GVApplication.getContext(), "Please set context first");
        if (requestApi == null) {
            synchronized (MyRequestManager.class) {
                // Derived from the shared framework client with 30-second connect, read and write
                // timeouts; it is built on each locked pass but only used when the proxy is still
                // null.
                OkHttpClient okHttpClient = BaseRequestManager.getInstance().getGVFWClient()
                        .newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                if (null == requestApi) {
                    requestApi = new Retrofit.Builder()
                            .baseUrl(getUrl())
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(RequestApi.class);
                }
            }
        }
        return requestApi;
    }

    public UserInfoApi userInfoApi() {
        Objects.requireNonNull(GVApplication.getContext(), "Please set context first");
        if (userInfoApi == null) {
            synchronized (MyRequestManager.class) {
                // Unlike requestApi, this proxy uses the shared client unchanged, so it keeps that
                // client's own timeouts, and it reads its base URL from a different config key.
                if (null == userInfoApi) {
                    userInfoApi = new Retrofit.Builder()
                            .baseUrl(GVConfig.optString("", "YiBanDomain"))
                            .client(BaseRequestManager.getInstance().getGVFWClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(UserInfoApi.class);
                }
            }
        }
        return userInfoApi;
    }
}
