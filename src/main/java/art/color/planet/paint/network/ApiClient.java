/*
 * Keeps one lazily created instance that builds and caches two Retrofit service proxies:
 * OilPaintApi over the base URL from getAppDomain, and UserApi over a second domain read from
 * ConfigApi. Both getters check the app context first. They then use double-checked locking on the
 * ApiClient class monitor, the same lock getInstance uses, so each proxy is built at most once and
 * later calls get the cached one. The common service uses a copy of the shared HttpManager client
 * with 30-second timeouts, while the main service uses the shared client unchanged.
 */
package art.color.planet.paint.network;

import com.calvara.app.api.HttpManager;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile ApiClient instance = null;

    /**
     * Both service fields are volatile for the same unlocked check and stay null until their
     * getter first runs.
     */
    private volatile UserApi mainService;
    private volatile OilPaintApi commonService;

    private ApiClient() {

    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so a subclass can change where the common service points; the main service reads
     * its domain directly and cannot be redirected this way.
     */
    protected String getAppDomain() {
        return ConfigApi.getString("", "YingYongDomain");
    }

    public OilPaintApi getCommonService() {
        // Runs on every call, before the cached check, so a missing context throws
        // NullPointerException even after the service exists.
        Objects.requireNonNull(AppContext.getContext(), "Please set context first");

        if (commonService == null) {
            synchronized (ApiClient.class) {
                // newBuilder shares the connection pool and dispatcher with the HttpManager client
                // but sets the timeouts only on this copy. The copy is built before the inner null
                // check, so a thread that waited on the lock builds one even when commonService is
                // already set.
                OkHttpClient httpClient = HttpManager.getInstance().getClient();

                OkHttpClient client = httpClient.newBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();

                if (commonService == null) {
                    commonService = new Retrofit.Builder()
                            .baseUrl(getAppDomain())
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(OilPaintApi.class);
                }
            }
        }

        return commonService;
    }

    public UserApi getMainService() {
        Objects.requireNonNull(AppContext.getContext(), "Please set context first");

        if (mainService == null) {
            synchronized (ApiClient.class) {
                if (mainService == null) {
                    mainService = new Retrofit.Builder()
                            .baseUrl(ConfigApi.getString("", "YiBanDomain"))
                            .client(HttpManager.getInstance().getClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(UserApi.class);
                }
            }
        }
        return mainService;
    }
}
