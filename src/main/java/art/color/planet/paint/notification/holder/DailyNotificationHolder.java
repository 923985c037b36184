/*
 * Builds the once-a-day reminder notification, optionally from a Firebase Cloud Messaging data
 * message. The constructor fills the title and body from the message's per-language JSON fields.
 * If either ends up empty, it falls back to bundled string resources chosen by weekday.
 * getNotification checks whether the app is in the foreground and compares a stored date string
 * with today, then saves today's date and builds the notification from custom RemoteViews whose
 * layout depends on the Android version. canShowActivityPush reads the same stored date, so once
 * getNotification has built a notification it returns false for the rest of that day.
 */
package art.color.planet.paint.notification.holder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import art.color.planet.paint.R;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.utils.Utils;

import com.calvara.app.base.utils.GVPreferenceHelper;
import com.calvara.app.framework.GVApplication;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DailyNotificationHolder extends FCMNotificationHolder {
    private static final String NOTIFICATION_BODY_KEY = "body";
    private static final String NOTIFICATION_DEFAULT_KEY = "default";
    private static final String NOTIFICATION_TITLE_KEY = "title";
    private static final String PREF_KEY_DAILY_NOTIFICATION_SHOW_DATE = "daily_notification_show_date";
    /**
     * Parallel to titleIds by index: slot 0 is used on Mondays, slot 1 on Fridays, and slots 2 to
     * 4 are the pool picked at random on other days.
     */
    private static final int[] subtitleIds = {R.string.gvessel_notification_monday_subtitle, R.string.gvessel_notification_friday_subtitle, R.string.gvessel_notification_random_subtitle_1, R.string.gvessel_notification_random_subtitle_2, R.string.gvessel_notification_random_subtitle_3};
    private static final int[] titleIds = {R.string.gvessel_notification_monday_title, R.string.gvessel_notification_friday_title, R.string.gvessel_notification_random_title_1, R.string.gvessel_notification_random_title_2, R.string.gvessel_notification_random_title_3};
    private String body;
    private String title;

    /**
     * remoteMessage may be null, in which case both texts come from resources. Each data field is
     * a JSON object keyed by language, and the "default" field names the key to fall back to. An
     * empty or unparsable field gives null or "", and the weekday fallback then applies to that
     * field alone, so a message can supply only a title and still get a resource body.
     */
    public DailyNotificationHolder(Context context, @Nullable RemoteMessage remoteMessage) {
        super(context, remoteMessage);
        if (remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();
            String str = data.get("default");
            this.title = getStringFromJSON(data.get("title"), str);
            this.body = getStringFromJSON(data.get("body"), str);
        }
        if (TextUtils.isEmpty(this.title)) {
            this.title = getLocaleTitle();
        }
        if (TextUtils.isEmpty(this.body)) {
            this.body = getLocaleSubtitle();
        }
    }

    /**
     * Formats today in the default time zone; Locale.ENGLISH keeps the digits fixed, so the stored
     * string still compares equal after a locale change.
     */
    private String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Calendar field 7 is DAY_OF_WEEK, where 2 is Monday and 6 is Friday. On other days nextInt(3)
     * + 2 picks index 2, 3 or 4; getLocaleTitle draws its own random number, so the body slot is
     * chosen separately from the title slot.
     */
    private String getLocaleSubtitle() {
        int i = Calendar.getInstance().get(7);
        int i2;
        if (i == 2) {
            i2 = subtitleIds[0];
        } else if (i == 6) {
            i2 = subtitleIds[1];
        } else {
            int[] iArr = subtitleIds;
            i2 = iArr[new Random().nextInt(3) + 2];
        }
        return GVApplication.getContext().getString(i2);
    }

    /**
     * Same weekday rule as getLocaleSubtitle, applied to titleIds.
     */
    private String getLocaleTitle() {
        int i = Calendar.getInstance().get(7);
        int i2;
        if (i == 2) {
            i2 = titleIds[0];
        } else if (i == 6) {
            i2 = titleIds[1];
        } else {
            int[] iArr = titleIds;
            i2 = iArr[new Random().nextInt(3) + 2];
        }
        return GVApplication.getContext().getString(i2);
    }

    /**
     * Looks up the lowercased current language as a key in the JSON; if that value is missing or
     * empty, looks up the key named by def. Example: string {"en":"Hi","fr":"Salut"}, def "en",
     * language "de": "de" is absent, so "en" yields "Hi". Returns null for empty input or bad
     * JSON, and "" when neither key is present; the constructor treats both as missing.
     */
    private String getStringFromJSON(String string, String def) {
        if (TextUtils.isEmpty(string)) {
            Timber.e("string is empty, return.");
            return null;
        }
        String language = Utils.getCurrentLocale(GVApplication.getContext()).getLanguage().toLowerCase();
        Timber.i("string:%s, default:%s, locale:%s", new Object[]{string, def, language});
        String str = "";
        try {
            JSONObject jSONObject = new JSONObject(string);
            String optString = jSONObject.optString(language, str);
            if (!TextUtils.isEmpty(optString)) {
                def = optString;
            } else {
                def = jSONObject.optString(def, str);
            }
            return def;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return null;
        }
    }

    private boolean shouldNotify() {
        return !todayNotified();
    }

    /**
     * An unset preference reads as "", which never equals a formatted date, so a fresh install
     * counts as not yet notified.
     */
    private boolean todayNotified() {
        return TextUtils.equals(GVPreferenceHelper.getDefault().getString("daily_notification_show_date", ""), getDate());
    }

    private void updateNotifiedDate() {
        GVPreferenceHelper.getDefault().putString("daily_notification_show_date", getDate());
    }

    public boolean canShowActivityPush() {
        return shouldNotify();
    }

    /**
     * Returns null while the app is in the foreground or once a notification has already been
     * built today. The date is saved before building, so the day counts as used even if the caller
     * never posts the result.
     */
    @Nullable
    public Notification getNotification() {
        if (Utils.isAppForeground(getContext())) {
            return null;
        }
        if (!shouldNotify()) {
            return null;
        }
        updateNotifiedDate();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 1);
        intent.addFlags(872415232);
        int i = 134217728;
        if (Build.VERSION.SDK_INT >= 23) {
            i = 201326592;
        }
        PendingIntent activity = PendingIntent.getActivity(getContext(), 1111, intent, i);
        // Title and body may carry HTML markup from the payload or resources; API 24 and later use
        // the overload that takes flags, older versions the one-argument form.
        Spanned fromHtml = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(this.title, 63) : Html.fromHtml(this.title);
        Spanned fromHtml2 = Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(this.body, 63) : Html.fromHtml(this.body);
        NotificationCompat.Builder contentIntent = new NotificationCompat.Builder(getContext(), "Notification").setContentIntent(activity);
        NotificationCompat.Builder builder = contentIntent.setPriority(1).setSmallIcon(R.drawable.paint_notification_small_icon).setAutoCancel(true).setShowWhen(false).setDefaults(3);
        // Below API 31 a single custom view is used, and its body line is set to GONE (8) unless
        // the device language is English, leaving only the title.
        if (Build.VERSION.SDK_INT < 31) {
            RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily);
            remoteViews.setTextViewText(R.id.notification_title, fromHtml);
            remoteViews.setTextViewText(R.id.notification_body, fromHtml2);
            if (!Locale.getDefault().getLanguage().equals(Locale.US.getLanguage())) {
                remoteViews.setViewVisibility(R.id.notification_body, 8);
            }
            builder.setCustomContentView(remoteViews);
        } else {
            RemoteViews remoteViews2 = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily_collapse);
            remoteViews2.setTextViewText(R.id.notification_title, fromHtml);
            remoteViews2.setTextViewText(R.id.notification_body, fromHtml2);
            if (!Locale.getDefault().getLanguage().equals(Locale.US.getLanguage())) {
                remoteViews2.setViewVisibility(R.id.notification_body, 8);
            }
            builder.setCustomContentView(remoteViews2);
            RemoteViews remoteViews3 = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily_expand);
            remoteViews3.setTextViewText(R.id.notification_title, fromHtml);
            remoteViews3.setTextViewText(R.id.notification_body, fromHtml2);
            builder.setCustomBigContentView(remoteViews3);
        }
        return builder.build();
    }

    public int getFCMNotificationStyle() {
        return 0;
    }

    public int getNotificationId() {
        return 10000;
    }
}
