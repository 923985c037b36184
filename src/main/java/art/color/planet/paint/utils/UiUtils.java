/*
 * Collects stateless helpers used across the app for display metrics, localization, image URLs,
 * EXIF rotation, device and network state, launcher badges and a few stored display preferences.
 * Most helpers read from the context passed in or from the application context; only density is
 * cached in a static field after its first read. The image helpers chain together: getImageWidth
 * derives a per-column width from the screen width in dp and the span count, and appendImageWidth
 * rounds it through appendWidthParam into a width query on a cover URL.
 */
package art.color.planet.paint.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import timber.log.Timber;

public class UiUtils {

    /**
     * Evaluated once at class load from the running device's SDK level.
     */
    public static final boolean isAndroidQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Sends the badge broadcast naming this package's launcher activity. Without a launcher
     * activity nothing is sent, and any exception from the lookup or the broadcast is swallowed.
     */
    public static void setBadgeCount(Context context, int count) {
        try {
            String launcherClassName = getLauncherActivity(context);
            if (launcherClassName == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Written under the same key that isColoredEnabled reads, where a missing value means true.
     */
    public static void setColoredEnabled(boolean enabled) {
        KeyValueStore.getInstance().putBoolean("show_colored_enable", enabled);
    }

    /**
     * Takes a weighted sum of the 0–255 channels using 0.299, 0.587 and 0.114, so the result lies
     * in 0–255. White gives 255 and pure red gives about 76.2.
     */
    public static double luminance(@ColorInt int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    /**
     * Replaces {value1}, {value2} and so on with the arguments in order, so "{value1} of {value2}"
     * with 3 and 10 gives "3 of 10". An empty template, no arguments, or an argument without its
     * placeholder all yield an empty string.
     */
    public static String formatTemplate(String resStr, Object... formatArgs) {
        if (TextUtils.isEmpty(resStr)) {
            Timber.e("resource string is empty.");
            return "";
        }

        if (formatArgs == null || formatArgs.length == 0) {
            Timber.e("formatArgs is null or length is 0.");
            return "";
        }

        int index = 1;
        for (Object arg : formatArgs) {
            String placeholder = "{value" + index + "}";
            if (resStr.contains(placeholder)) {
                // replace swaps every occurrence, so a placeholder used twice gets the same
                // argument both times. Placeholders beyond the argument count stay in the result.
                resStr = resStr.replace(placeholder, String.valueOf(arg));
                index++;
            } else {
                Timber.e("format error, want to format arg:%s, but failed to find replace string:%s", arg, placeholder);
                return "";
            }
        }

        return resStr;
    }

    public static String currentDate() {
        // Locale.US keeps ASCII digits and a fixed pattern regardless of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date());
    }

    public static Locale getLocale(final Context context) {
        // From Android N the configuration holds a locale list, and its first entry is the primary
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the three plain rotation values are mapped,
     * so normal, mirrored and transposed orientations, a missing tag or a null interface all give
     * 0.
     */
    private static int exifRotation(ExifInterface ef) {
        int degree = 0;
        if (ef != null) {
            int rotation = ef.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }

        return degree;
    }

    /**
     * Zero means not yet read. The first getDensity call fills it, and later calls return the
     * cached value even if the display changes.
     */
    private static float density = 0.0f;
    public static float getDensity() {
        if (density > 0.0f) {
            return density;
        }
        Resources resources = AppContext.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Divides densityDpi by the 160 dpi baseline. At 480 dpi this is 3.0, so dpToPx(16) rounds
        // 48.0 to 48.
        density = dm.densityDpi / 160f;
        return density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    /**
     * Matches keys by their language part before any hyphen, ignoring case, against the current
     * locale's language; the first match wins and stops the scan. Otherwise an English entry is
     * kept as a fallback. With a German locale, {"en-US": "Hi", "fr": "Salut"} gives "Hi"; a
     * French locale gives "Salut".
     */
    public static String pickLocalized(Map<String, String> localizedMap) {
        String strDefault = Locale.ENGLISH.getLanguage().toLowerCase();
        Locale locale = getLocale(AppContext.getContext());
        String strLanguage = locale != null ? locale.getLanguage() : null;
        if (strLanguage != null) {
            strLanguage = strLanguage.toLowerCase();
        }

        String value = "";
        String valueDefault = null;
        Iterator<String> iterator = localizedMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String strLower = key.split("-")[0].toLowerCase();
            if (TextUtils.equals(strLower, strLanguage)) {
                value = localizedMap.get(key);
                break;
            }

            if (TextUtils.equals(strLower, strDefault)) {
                valueDefault = localizedMap.get(key);
            }
        }

        // An empty matched value also falls back to English, and with no English key the result is
        // null.
        return TextUtils.isEmpty(value) ? valueDefault : value;
    }

    /**
     * Returns the class name of the first launcher activity belonging to this package, or null if
     * none is found.
     */
    private static String getLauncherActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }

        return null;
    }

    public static int getDensityDpi() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    public static int getScreenHeight(Context context) {
        // A null context yields a fixed fallback of 1920; getScreenWidth likewise yields 1080.
        if (context == null) {
            return 1920;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 1080;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Converts the default display's pixel width to dp and truncates it. 1080 px at density 2.75
     * is 392.7, returned as 392.
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;
        float dpWidth = outMetrics.widthPixels / density;
        return (int)dpWidth;
    }

    public static boolean isColoredEnabled() {
        return KeyValueStore.getInstance().getBoolean("show_colored_enable", true);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. If no resource id is found, the
     * result stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static String appendImageWidth(String cover) {
        int width = getImageWidth();
        return appendWidthParam(cover, width);
    }

    /**
     * Divides the screen width in dp by the list's column count and raises the result to at least
     * 300. 392 dp over 2 columns is 196, which is raised to 300.
     */
    public static int getImageWidth() {
        final int spanCount = AppContext.getContext().getResources().getInteger(R.integer.paint_list_span_count);
        int width = getScreenWidthDp(AppContext.getContext()) / spanCount;
        if (width < 300) {
            width = 300;
        }

        return width;
    }

    public static int getCachedValue() {
        return DeviceInfo.getCachedValue();
    }

    /**
     * Adding 99 before the integer division rounds up: 300 stays 300, 301 becomes 400, and 0 gives
     * 0. The width is appended as a new query string starting with "?".
     */
    public static String appendWidthParam(String originUrl, final int pixelWidth) {
        // round up to the next multiple of 100
        int width = (pixelWidth + 99) / 100 * 100;

        return originUrl + "?mw=" + width;
    }

    /**
     * Returns true only when a running process named exactly like the package has foreground
     * importance. A null process list or a NullPointerException during the scan gives false.
     */
    public static boolean isAppInForeground(Context context) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<android.app.ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            }
            for (android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if(runningAppProcessInfo.processName.equals(context.getPackageName())) {
                    if(runningAppProcessInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (NullPointerException ignored) {}

        return false;
    }

    /**
     * Requires an active network that is both available and connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null
                && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static boolean isTablet(Context context) {
        return DeviceInfo.isTablet(context);
    }

    /**
     * First tries a view intent restricted to that app's package. If starting it throws, for
     * instance because the app is not installed, the same link is opened through ActivityUtils
     * without a package.
     */
    public static void openInstagram(Context context) {
        final String instagram = "https://www.instagram.com/example_account";
        Uri uri = Uri.parse(instagram);
        try {
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            context.startActivity(likeIng);
        } catch (Exception e) {
            ActivityUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * A null window is ignored. The flag keeps the screen on only while this window is visible.
     */
    public static void setKeepScreenOn(Window window, boolean enable) {
        if (window == null) {
            return;
        }

        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Reads the EXIF orientation from the stream behind the URI. A null stream or an IOException
     * gives 0, and once opened, the stream is closed in every case.
     */
    public static int readExifRotation(@NonNull Context context, @NonNull Uri imageUri) {
        int rotation = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imageUri);
            if (in == null) {
                return 0;
            }

            ExifInterface exifInterface = new ExifInterface(in);
            rotation = exifRotation(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rotation;
    }

    /**
     * Applies the same mapping to a file path. A read failure is printed and gives 0.
     */
    public static int readExifRotationFromPath(@NonNull String imagePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            rotation = exifRotation(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

}
