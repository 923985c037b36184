/*
 * Builds a snapshot of device, app and identifier data and uploads it only when it differs from
 * the last snapshot the server accepted. Values that arrive separately (advertising id, push
 * token, instance id and the puco string) are saved to KeyValueStore by the public entry points,
 * which then call syncUserInfoIfChanged. That method collects a fresh UserInfo, compares it by
 * value with the JSON stored under PREF_USER_INFO_U2, and uploads on any difference. The stored
 * JSON is replaced only in the success callback, so a failed upload is sent again the next time a
 * sync runs.
 */
package com.calvara.app.network;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.calvara.app.api.JsonRequestBody;
import com.calvara.app.api.HttpManager.ApiCallback;
import com.calvara.app.base.api.response.ApiResponse;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.core.network.api.ApiService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public final class UserInfoReporter {
  /* ======== 私有方法 ======== */
  private static String getStoredAdvertisingId() {
    return KeyValueStore.getInstance().getString("PREF_ADVERTISING_ID", null);
  }
  private static String getStoredFcmToken() {
    return KeyValueStore.getInstance().getString("PREF_FCM_TOKEN", null);
  }
  private static String getStoredFirebaseInstanceId() {
    return KeyValueStore.getInstance().getString("PREF_FIREBASE_INSTANCE_ID", null);
  }

  /**
   * Null or empty values are dropped, so a value already stored is never cleared. The other store
   * methods below follow the same rule.
   */
  private static void storeAdvertisingId(String id) {
    if(TextUtils.isEmpty(id))
      return;
    KeyValueStore.getInstance().putString("PREF_ADVERTISING_ID", id);
  }
  private static void storeFcmToken(String token) {
    if(TextUtils.isEmpty(token))
      return;
    KeyValueStore.getInstance().putString("PREF_FCM_TOKEN", token);
  }

  private static void storeFirebaseInstanceId(String id) {
    if(TextUtils.isEmpty(id))
      return;
    KeyValueStore.getInstance().putString("PREF_FIREBASE_INSTANCE_ID", id);
  }
  private static String getStoredPuco() {
    return KeyValueStore.getInstance().getString("PREF_PUCO", null);
  }

  private static void storePuco(String puco) {
    if(!TextUtils.isEmpty(puco)){
      KeyValueStore.getInstance().putString("PREF_PUCO", puco);
    }
  }

  /**
   * Gson writes each field under its SerializedName key, and equals and hashCode cover all 18
   * fields, so a change in any one of them triggers an upload.
   */
  private static final class UserInfo {
    @SerializedName(value = "muid")
    private String userId;
    @SerializedName(value = "dihck")
    private String deviceId;
    @SerializedName(value = "app_package_name")
    private String packageName;
    @SerializedName(value = "app_version")
    private int appVersion;
    @SerializedName(value = "device_type")
    private String deviceType;
    @SerializedName(value = "device_model")
    private String deviceModel;
    @SerializedName(value = "device_os_version")
    private String osVersion;
    @SerializedName(value = "beje")
    private String advertisingId;
    @SerializedName(value = "phone_brand")
    private String phoneBrand;
    @SerializedName(value = "screen_resolution")
    private String screenResolution;
    @SerializedName(value = "country")
    private String country;
    @SerializedName(value = "timezone")
    private int timezone;
    @SerializedName(value = "language")
    private String language;
    @SerializedName(value = "notify_token")
    private String notifyToken;
    @SerializedName(value = "notify_setting")
    private int notifySetting;
    @SerializedName(value = "gjje")
    private String firebaseInstanceId;
    @SerializedName(value = "segment_token")
    private int segmentToken;
    @SerializedName(value = "puco")
    private String puco;

    /**
     * A no-argument constructor, which Gson uses when it rebuilds the cached snapshot.
     */
    public UserInfo() {}

    /**
     * Fills every field from stored values, device information and configuration, then returns
     * this so it can be chained after the constructor. Any stored value that was never saved is
     * null.
     */
    private UserInfo collect() {
      advertisingId = getStoredAdvertisingId();
      notifyToken = getStoredFcmToken();
      firebaseInstanceId = getStoredFirebaseInstanceId();

      userId = DeviceInfo.getUserId();
      deviceId = com.kochava.tracker.Tracker.getInstance().getDeviceId();
      packageName = AppContext.getContext().getPackageName();
      appVersion = DeviceInfo.getVersionCode(AppContext.getContext());
      deviceType = "android";
      deviceModel = DeviceInfo.isTablet(AppContext.getContext()) ? "pad" : "phone";
      osVersion = Build.VERSION.RELEASE;
      // An empty brand leaves phoneBrand null, and Gson by default leaves null fields out of the
      // JSON.
      if(!TextUtils.isEmpty(Build.BRAND)) {
        phoneBrand = Build.BRAND;
      }
      // The width comes first, joined by an asterisk, for example 1080*2340.
      screenResolution = DeviceInfo.getScreenWidth(AppContext.getContext()) + "*" + DeviceInfo.getScreenHeight(AppContext.getContext());
      Locale locale = DeviceInfo.getLocale(AppContext.getContext());
      if(locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
        language = locale.getLanguage().toLowerCase();
      }
      country = DeviceInfo.getCountry(AppContext.getContext());
      timezone = DeviceInfo.getTimezone();
      // notifySetting is always 1.
      notifySetting = 1;

      segmentToken = ConfigApi.getUserToken();
      puco = getStoredPuco();

      return this;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // A null argument returns false, so a cached snapshot that failed to parse never matches and
      // an upload follows.
      if (o == null || getClass() != o.getClass()) return false;
      UserInfo userInfo = (UserInfo) o;
      return appVersion == userInfo.appVersion &&
              timezone == userInfo.timezone &&
              notifySetting == userInfo.notifySetting &&
              segmentToken == userInfo.segmentToken &&
              Objects.equals(userId, userInfo.userId) &&
              Objects.equals(deviceId, userInfo.deviceId) &&
              Objects.equals(packageName, userInfo.packageName) &&
              Objects.equals(deviceType, userInfo.deviceType) &&
              Objects.equals(deviceModel, userInfo.deviceModel) &&
              Objects.equals(osVersion, userInfo.osVersion) &&
              Objects.equals(advertisingId, userInfo.advertisingId) &&
              Objects.equals(phoneBrand, userInfo.phoneBrand) &&
              Objects.equals(screenResolution, userInfo.screenResolution) &&
              Objects.equals(country, userInfo.country) &&
              Objects.equals(language, userInfo.language) &&
              Objects.equals(notifyToken, userInfo.notifyToken) &&
              Objects.equals(firebaseInstanceId, userInfo.firebaseInstanceId) &&
              Objects.equals(puco, userInfo.puco);
    }

    @Override
    public int hashCode() {
      // Hashes the same fields that equals compares, which keeps the two consistent.
      return Objects.hash(userId, deviceId, packageName, appVersion, deviceType, deviceModel, osVersion, advertisingId, phoneBrand, screenResolution, country, timezone, language, notifyToken, notifySetting, firebaseInstanceId, segmentToken, puco);
    }
  }

  /* ======== 公开方法 ======== */
  public static void fetchAdvertisingId() {
    // getAdvertisingIdInfo blocks, so it runs in doInBackground, and onPostExecute then saves the
    // id and syncs on the main thread.
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String advertisingId = null;
        AdvertisingIdClient.Info info = null;
        try {
          info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
          e.printStackTrace();
        }
        return info != null ? info.getId() : advertisingId;
      }

      @Override
      protected void onPostExecute(String advertisingId) {
        // A null id is dropped, which keeps any id already stored, and the sync still runs either
        // way.
        storeAdvertisingId(advertisingId);
        syncUserInfoIfChanged();
      }
    }.execute(new Void[0]);
  }

  // Uploads the current user info only when it differs from the last uploaded snapshot.
  private static void syncUserInfoIfChanged() {
    UserInfo info = new UserInfo().collect();
    // Holds the JSON of the last snapshot the server accepted.
    String cacheJson = KeyValueStore.getInstance().getString("PREF_USER_INFO_U2", null);
    // With no cached snapshot there is nothing to compare, so the upload happens at once.
    if(TextUtils.isEmpty(cacheJson)) {
      uploadUserInfo(info);
    } else {
      UserInfo cache = null;
      try {
        // A parse failure is swallowed and leaves cache null, which forces an upload below.
        cache = new Gson().fromJson(cacheJson, UserInfo.class);
      } catch (Exception e) {
      }
      if(!info.equals(cache)) {
        uploadUserInfo(info);
      }
    }
  }

  private static void uploadUserInfo(final UserInfo userInfo) {
    String json = new Gson().toJson(userInfo);
    // This final copy is what the success callback stores, so the cache holds exactly the JSON
    // that was sent.
    final String finalJson = json;
    JsonRequestBody body = JsonRequestBody.of(json);
    // NetworkManager.init must already have run so that this service exists.
    ApiService apiService = NetworkManager.getInstance().getApiService();
    Call<ApiResponse<Object>> caller;
    // The first upload creates the record, later uploads update it.
    if(!KeyValueStore.getInstance().contains("PREF_USER_INFO_U2")) {
      caller = apiService.createUserInfo(body);
    } else {
      caller = apiService.updateUserInfo(body);
    }
    caller.enqueue(new ApiCallback<ApiResponse<Object>>() {
      @Override
      public void onSuccess(Response<ApiResponse<Object>> response, ApiResponse<Object> result) {
        // Only the success callback is handled, so after a failure the old snapshot stays and the
        // next differing sync sends again.
        KeyValueStore.getInstance().putString("PREF_USER_INFO_U2", finalJson);
      }
    });
  }

  /**
   * Syncs even when the token is empty or unchanged. In those cases the comparison in
   * syncUserInfoIfChanged finds no difference and nothing is sent.
   */
  public static void updateFcmToken(String token) {
    storeFcmToken(token);
    syncUserInfoIfChanged();
  }

  public static void updateFirebaseInstanceId(String id) {
    // A null or unchanged id is skipped. An empty id passes this check, but
    // storeFirebaseInstanceId drops it and the sync that follows then sees no change.
    if(id != null && !TextUtils.equals(id, getStoredFirebaseInstanceId())) {
      storeFirebaseInstanceId(id);
      syncUserInfoIfChanged();
    }
  }

  public static void setPurposeConsents(String puco){
    // Follows the same rule as updateFirebaseInstanceId: null or unchanged values are skipped, and
    // an empty value is not stored.
    if(puco != null && !TextUtils.equals(puco, getStoredPuco())) {
      storePuco(puco);
      syncUserInfoIfChanged();
    }
  }
}
