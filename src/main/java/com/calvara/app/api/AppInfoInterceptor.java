package com.calvara.app.api;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds headers that describe the app and the device to every request: package, version code and
 * name, platform, OS version, device model and language.
 */
class AppInfoInterceptor implements Interceptor {

    private final String packageName;
    private final String versionCode;
    private final String versionName;

    AppInfoInterceptor(Application app) {
        packageName = app.getPackageName();
        int code = 0;
        String name = "";
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(packageName, 0);
            code = info.versionCode;
            name = info.versionName;
        } catch (Exception ignored) {
        }
        versionCode = String.valueOf(code);
        versionName = name == null ? "" : name;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("X-App-Package", packageName)
                .header("X-App-Version-Code", versionCode)
                .header("X-App-Version-Name", versionName)
                .header("X-Platform", "android")
                .header("X-Os-Version", String.valueOf(Build.VERSION.RELEASE))
                .header("X-Device-Model", ascii(Build.MODEL))
                .header("X-Language", Locale.getDefault().getLanguage())
                .build();
        return chain.proceed(request);
    }

    // OkHttp rejects header values outside printable ASCII.
    private static String ascii(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return sb.toString();
    }
}
