package com.calvara.app.base.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and install facts sent with requests and logs. The user id (muid) and the device id are
 * created once and kept in the "device_info" store.
 */
public class DeviceInfo {

    private static final String STORE_NAME = "device_info";
    private static final String KEY_MUID = "muid";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_COUNTRY_CODE = "country_code";

    private static String muid;
    private static String deviceId;
    private static Integer timezone;

    private static KeyValueStore store() {
        return KeyValueStore.of(STORE_NAME);
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getMuid() {
        if (muid == null) {
            KeyValueStore store = store();
            muid = store.getString(KEY_MUID, null);
            if (TextUtils.isEmpty(muid)) {
                muid = UUID.randomUUID().toString().replace("-", "");
                store.putString(KEY_MUID, muid);
            }
        }
        return muid;
    }

    public static String getUserId() {
        return getMuid();
    }

    public static String getDeviceId() {
        return getDeviceId(AppContext.getContext());
    }

    /**
     * The Android id of the device, kept once read; a random id when the system gives none.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            KeyValueStore store = store();
            deviceId = store.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
                store.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Keeps the country an ad SDK reported for this device (e.g. from its geo lookup).
     */
    public static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            store().putString(KEY_COUNTRY_CODE, countryCode.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * The country reported by the ad SDK, "" when none was reported yet.
     */
    public static String getIlrdCountry() {
        return store().getString(KEY_COUNTRY_CODE, "");
    }

    /**
     * The country the device itself gives: SIM, then network, then locale. Upper case, "" when
     * unknown.
     */
    public static String getLocalCountry(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(country)) {
            Locale locale = getLocale(context);
            country = locale != null ? locale.getCountry() : "";
        }
        return country == null ? "" : country.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The best known country: the ad SDK's one when reported, else the device's own.
     */
    public static String getCountry(Context context) {
        String country = getIlrdCountry();
        return TextUtils.isEmpty(country) ? getLocalCountry(context) : country;
    }

    public static String getCountryCode(Context context) {
        return getCountry(context);
    }

    /**
     * The country put into logs.
     */
    public static String getLogCountry(Context context) {
        return getCountry(context);
    }

    /**
     * Large or extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean checkFlag(Context context) {
        return isTablet(context);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName() {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Offset of the device time zone from UTC in whole hours, e.g. 8 for UTC+8.
     */
    public static int getTimezone() {
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /**
     * The time zone offset as read on first use in this process (see getTimezone()).
     */
    public static synchronized int getCachedValue() {
        if (timezone == null) {
            timezone = getTimezone();
        }
        return timezone;
    }

    /**
     * The store the app was installed from, "" when unknown (e.g. side-loaded).
     */
    public static String getChannel(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
