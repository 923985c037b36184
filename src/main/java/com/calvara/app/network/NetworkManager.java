/*
 * Wraps OkHttp and Retrofit in one lazily created singleton that runs blocking downloads and
 * exposes an API service. Callers on a worker thread use downloadFile for a download that reports
 * progress, or downloadConditional for one that also returns the caching headers. Both run the
 * request through the shared client and copy the body into a file in 1024-byte reads. Listener
 * callbacks are posted to the main looper through one Handler. The shared client is built on first
 * use and then reused, and init must run before getApiService returns anything but null.
 */
package com.calvara.app.network;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.calvara.app.api.HttpManager;
import com.calvara.app.base.utils.FileUtils;
import com.calvara.app.core.AppContext;
import com.calvara.app.core.network.api.ApiService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述:网络基础功能封装
 */
public class NetworkManager {
  /**
   * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
   * instance to other threads.
   */
  private static volatile NetworkManager instance;
  /**
   * Built once by createClient and then reused, with access guarded by the synchronized methods on
   * this instance.
   */
  private OkHttpClient client;
  private ApiService apiService;
  /**
   * Each call to init overwrites this, but the service is built from the first value only.
   */
  private String baseUrl;
  /**
   * Bound to the main looper, so every posted listener callback runs on the main thread whatever
   * thread called downloadFile.
   */
  private Handler mainHandler;

  private NetworkManager() {
    // AppContext must already hold a context before the first getInstance call.
    mainHandler = new Handler(AppContext.getContext().getMainLooper());
  }

  public static NetworkManager getInstance() {
    // The first check skips locking once the instance exists, and the second check, under the
    // lock, stops two racing threads from each constructing one.
    if(instance == null) {
      synchronized (NetworkManager.class) {
        if(instance == null) {
          instance = new NetworkManager();
        }
      }
    }
    return instance;
  }

  /**
   * Downloads the response body into the given file; listener callbacks are posted to the main thread.
   */
  @WorkerThread
  public File downloadFile(@NonNull final Request request, @NonNull final String filePath, long connectTimeout, long readTimeout, @NonNull final DownloadListener listener) {
    Response response = null;
    try {
      // A thrown IOException reaches onError. A status of 300 or more also reaches onError and
      // returns null.
      response = executeWithTimeouts(request, connectTimeout, readTimeout);
    } catch (IOException e) {
      e.printStackTrace();
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError();
        }
      });
    }
    // Only codes below 300 are streamed to disk, and onStatus is posted before any onProgress.
    if(response != null && response.code() < 300) {
      final int statusCode = response.code();
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onStatus(statusCode);
        }
      });
      File file = new File(filePath);
      InputStream is = null;
      FileOutputStream fos = null;
      try {
        is = response.body().byteStream();
        // contentLength is -1 when the server sends no length, and then the total > 0 check below
        // posts no progress at all.
        long total = response.body().contentLength();
        float currentValue = 0;
        byte buffer[] = new byte[1024];
        int offset;

        // The target is deleted and recreated so a previous download's bytes never remain in it.
        FileUtils.deleteFile(file);
        FileUtils.createFile(file);
        fos = new FileOutputStream(file);
        while ((offset = is.read(buffer)) != -1) {
          fos.write(buffer, 0, offset);
          currentValue += offset;
          // Fraction of contentLength read so far, e.g. 512 of 2048 bytes gives 0.25. When the
          // length is known, one callback is posted per read of at most 1024 bytes.
          if(total > 0) {
            final float progress = currentValue / total;
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                listener.onProgress(progress);
              }
            });
          }
        }
        fos.flush();
        return file;
      } catch (IOException e) {
        // A read or write failure is logged and falls through to return null without posting
        // onError, and the partly written file stays on disk.
        e.printStackTrace();
      } finally {
        FileUtils.closeQuietly(is);
        FileUtils.closeQuietly(fos);
      }
    } else if(response != null) {
      // The body is never read on this path, so closing the response releases its connection.
      response.close();
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError();
        }
      });
    }
    return null;
  }

  @WorkerThread
  public Response execute(@NonNull Request request) throws IOException {
    // Runs on the shared client, so the 60 s connect and 5 min read timeouts, the disk cache and
    // redirect following all apply.
    return getClient().newCall(request).execute();
  }

  @WorkerThread
  public Response executeWithTimeouts(@NonNull Request request, long connectTimeout, long readTimeout) throws IOException {
    // newBuilder derives a client that shares the shared client's cache and connection pool and
    // changes only the timeouts. The shared client itself is left unchanged, and an argument of
    // 15000 means 15 seconds.
    return getClient().newBuilder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .build().newCall(request).execute();
  }

  /**
   * Only a 200 writes the file and returns its status with the ETag and Last-Modified headers. A
   * 304 returns those headers without touching the file, while any other code, a failed request or
   * a copy error returns null.
   */
  @WorkerThread
  public ConditionalResult downloadConditional(@NonNull final Request request, @NonNull final String filePath) {
    Response response = null;
    try {
      response = execute(request);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if(response != null) {
      ConditionalResult result = new ConditionalResult();
      if(response.code() == HttpURLConnection.HTTP_OK) {
        File file = new File(filePath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
          is = response.body().byteStream();

          byte buffer[] = new byte[1024];
          int offset;

          FileUtils.deleteFile(file);
          FileUtils.createFile(file);
          fos = new FileOutputStream(file);
          while ((offset = is.read(buffer)) != -1) {
            fos.write(buffer, 0, offset);
          }
          fos.flush();
          result.statusCode = HttpURLConnection.HTTP_OK;
          // Either header is null when the server omits it.
          result.etag = response.header("ETag");
          result.lastModified = response.header("Last-Modified");
          return result;
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          FileUtils.closeQuietly(is);
          FileUtils.closeQuietly(fos);
        }
      } else if(response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
        result.statusCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        result.etag = response.header("ETag");
        result.lastModified = response.header("Last-Modified");
        response.close();
        return result;
      } else {
        response.close();
      }
    }
    return null;
  }

  public synchronized OkHttpClient getClient() {
    // Requests 60,000 ms to connect and 300,000 ms (5 × 60 × 1000) to read, which only takes
    // effect if this call builds the client.
    return createClient(60*1000L, 5*60*1000L);
  }

  /**
   * Builds the client only when none exists, so the timeout arguments of any later call are
   * ignored. Being synchronized keeps two threads from building two clients over the same cache
   * directory.
   */
  public synchronized OkHttpClient createClient(long connectTimeout, long readTimeout) {
    if(client == null) {
      File httpCacheDirectory = FileUtils.getCacheDir(AppContext.getContext(), "request-cache");
      // 50 × 1024 × 1024 = 52,428,800 bytes of on-disk HTTP cache.
      int cacheSize = 50 * 1024 * 1024;

      client = new OkHttpClient.Builder()
              .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
              .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
              .cache(new Cache(httpCacheDirectory, cacheSize))
              .followRedirects(true)
              .followSslRedirects(true)
              .build();
    }
    return client;
  }

  /**
   * Returns null until init has run.
   */
  public ApiService getApiService() {
    return apiService;
  }

  /* ======== 内部类 ======== */
  public interface DownloadListener {
    void onProgress(float progress);
    void onStatus(int code);
    void onError();
  }

  /**
   * A non-static inner class, so each instance holds its NetworkManager. Its package-private
   * fields are filled only by downloadConditional.
   */
  public class ConditionalResult {
    int statusCode;
    String etag;
    String lastModified;

    public int getStatusCode() {
      return statusCode;
    }

    public String getEtag() {
      return etag;
    }

    public String getLastModified() {
      return lastModified;
    }
  }

  /**
   * Retrofit is given HttpManager's client rather than this class's, so the timeouts and cache set
   * here do not apply to API calls. Only the first call builds the service.
   */
  public void init(@NonNull String baseUrl) {
    this.baseUrl = baseUrl;
    if(apiService == null) {
      Retrofit retrofit = new Retrofit.Builder()
              .baseUrl(this.baseUrl)
              .client(HttpManager.getInstance().getClient())
              .addConverterFactory(GsonConverterFactory.create())
              .build();
      apiService = retrofit.create(ApiService.class);
    }
  }
}
