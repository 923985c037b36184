/*
 * Holds the app config as one merged store and keeps it current from a remote address. init builds
 * the store from the bundled asset, merges the cached download over it, then starts a background
 * fetch. A fetch that returns new content copies it to the cache file, re-merges the cache on the
 * main thread and tells listeners; a failed fetch retries up to three more times. Validators from
 * the last full download are kept in a per-package KeyValueStore, so unchanged content comes back
 * as 304.
 */
package com.calvara.app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvara.app.base.utils.FileUtils;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.network.NetworkManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

public class ConfigManager {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile ConfigManager instance;
    private Context context;
    private String packageName;
    private File filesDir;
    private AssetConfigSource store;
    private RemoteConfigFetcher remoteFetcher;
    /**
     * Called in the order they were added, and only after a fetch that changed the cache.
     */
    private List<ConfigListener> listeners = new ArrayList<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    public void init(@NonNull Context context, boolean clear) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.filesDir = context.getFilesDir();

        // Wiping the stored validators along with the cache file makes the next fetch ask for full
        // content, without conditional headers.
        if (clear) {
            KeyValueStore.of(context.getPackageName() + "_RemoteConfig").clear();
            File cacheFile = getCacheFile();
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }

        // The asset goes first and the cache is merged over it. The store has to exist before
        // start, because the fetcher reads the remote address through ConfigApi.
        store = new AssetConfigSource(context);
        store.mergeFrom(context, new CacheConfigSource(context));
        start();
    }

    protected void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // While a fetch is in flight this returns at once, because of the guard in fetchRemote.
        fetchRemote(0);
    }

    public File getCacheFile() {
        return new File(this.filesDir, getCacheFileName());
    }

    public static String getCacheFileName() {
        // The download first lands in a temp file with this name and a "T-" prefix.
        return "ConfigCache.xml";
    }

    private String getConfigStoreName() {
        return packageName + "_config";
    }

    private KeyValueStore getConfigStore() {
        return KeyValueStore.of(getConfigStoreName());
    }

    @NonNull
    protected Map<String, ?> getAll() {
        Map<String, Object> values = store.getValues();
        return null == values ? new HashMap<>() : values;
    }

    @NonNull
    protected List<?> getList(String... categories) {
        return store.getList(categories);
    }

    protected int getUserToken() {
        KeyValueStore configStore = getConfigStore();
        int token = configStore.getInt("test_user_token", -1);
        // -1 marks a token that has not been set; the first call stores a random 0 to 999, so
        // later calls return the same value.
        if (token == -1) {
            token = new Random().nextInt(1000);
            configStore.putInt("test_user_token", token);
        }
        return token;
    }

    protected boolean getBoolean(boolean defaultValue, String... categories) {
        return store.getBoolean(defaultValue, categories);
    }

    protected float getFloat(float defaultValue, String... category) {
        return store.getFloat(defaultValue, category);
    }

    protected int getInt(int defaultValue, String... category) {
        return store.getInt(defaultValue, category);
    }

    protected String getString(String defaultValue, String... category) {
        return store.getString(defaultValue, category);
    }

    /**
     * A non-null remoteFetcher means a fetch is in flight. retryCount counts failures: calls with
     * 0, 1, 2 and 3 give at most four attempts in total.
     */
    private synchronized void fetchRemote(final int retryCount) {
        if (remoteFetcher != null) {
            return;
        }

        remoteFetcher = new RemoteConfigFetcher(packageName, filesDir, getCacheFile(), new FetchCallback() {
            @Override
            public void onResult(boolean isSuccess, boolean isUpdated) {
                // Cleared before any retry so the guard in fetchRemote lets the retry through.
                remoteFetcher = null;
                if (isSuccess) {
                    if (isUpdated) {
                        // A new CacheConfigSource re-reads the cache file that the fetch just
                        // copied.
                        store.mergeFrom(context, new CacheConfigSource(context));
                        for (ConfigListener config : listeners) {
                            config.onFetchSuccess();
                        }
                    }
                } else {
                    // The retry starts at once, with no delay.
                    if (retryCount < 3) {
                        fetchRemote(retryCount + 1);
                    }
                }
            }
        });
        remoteFetcher.start();
    }

    interface FetchCallback {

        /**
         * fetch结束时回调
         *
         */
        void onResult(boolean isSuccess, boolean isUpdated);
    }

    /**
     * Performs the conditional download off the main thread and reports back through notifyResult.
     */
    static class RemoteConfigFetcher extends Thread {

        private String packageName;
        private File cacheDir;
        private FetchCallback callback;
        private File targetFile;

        public RemoteConfigFetcher(@NonNull String packageName, @NonNull File cacheDir, @NonNull File targetFile, FetchCallback callback) {
            this.packageName = packageName;
            this.cacheDir = cacheDir;
            this.callback = callback;
            this.targetFile = targetFile;
        }

        @Override
        public void run() {
            String address = ConfigApi.getString("", "YuanDuan@SZ", "YuanDuan@Address");
            // This returns without calling back, so remoteFetcher stays set and later fetchRemote
            // calls return at once.
            if (TextUtils.isEmpty(address)) {
                return;
            }

            Request.Builder builder = new Request.Builder().url(address);
            KeyValueStore store = KeyValueStore.of(packageName + "_RemoteConfig");
            try {
                // Validators saved from the last 200 reply become conditional headers, so a server
                // can answer 304 when nothing changed.
                if (store.contains("Last-Modified")) {
                    builder.header("If-Modified-Since", store.getString("Last-Modified", ""));
                }

                if (store.contains("ETag")) {
                    builder.header("If-None-Match", store.getString("ETag", ""));
                }
            } catch (Exception e) {
                // Reading the stored validators failed, so both are reset to empty strings.
                store.putString("Last-Modified", "");
                store.putString("ETag", "");
            }

            final Request request = builder.build();
            // The download goes to a temp file, and the cache file is overwritten only on a 200
            // reply.
            File cacheFile = new File(cacheDir, "T-" + getCacheFileName());

            final NetworkManager.ConditionalResult result = NetworkManager.getInstance().downloadConditional(request, cacheFile.getPath());
            if (result != null) {
                if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    FileUtils.copyFile(cacheFile.getPath(), targetFile.getPath());
                    store.putString("Last-Modified", result.getLastModified());
                    store.putString("ETag", result.getEtag());
                    notifyResult(true, true);
                } else if (result.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    notifyResult(true, false);
                } else {
                    notifyResult(false, false);
                }
            } else {
                notifyResult(false, false);
            }
        }

        private void notifyResult(final boolean isSuccess, final boolean isUpdated) {
            if (callback != null) {
                // Posting to the main looper makes the callback, the store merge and the listener
                // calls run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(isSuccess, isUpdated);
                        }
                    }
                });
            }
        }
    }
}
