/*
 * Builds the daily reminder notification from an FCM data payload. The constructor takes title and
 * body from JSON maps of language code to text and falls back to weekday-based string resources.
 * build first decides whether to show anything: not while the app is in the foreground, and at
 * most once per calendar day as recorded in KeyValueStore. It then assembles a notification with
 * custom RemoteViews whose tap opens MainActivity.
 */
package art.color.planet.paint.notification.type;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.core.AppContext;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger2;

public class DailyNotification extends NotificationContent {
    /**
     * Index 0 is used on Mondays, index 1 on Fridays, and indexes 2 onward are picked at random on
     * other days; subtitleResIds follows the same layout.
     */
    private static final int[] titleResIds = {
        R.string.gvessel_notification_monday_title,
        R.string.gvessel_notification_friday_title,
        R.string.gvessel_notification_random_title_1,
        R.string.gvessel_notification_random_title_2,
        R.string.gvessel_notification_random_title_3,
    };
    private static final int[] subtitleResIds = {
        R.string.gvessel_notification_monday_subtitle,
        R.string.gvessel_notification_friday_subtitle,
        R.string.gvessel_notification_random_subtitle_1,
        R.string.gvessel_notification_random_subtitle_2,
        R.string.gvessel_notification_random_subtitle_3,
    };

    private String title;
    private String body;

    /**
     * A null message, or a title or body that parses to null or empty, falls back to the weekday
     * resource strings.
     */
    public DailyNotification(Context context, @Nullable RemoteMessage remoteMessage) {
        super(context, remoteMessage);
        if (remoteMessage != null) {
            // The "default" data field names the language key to use when the device language has
            // no entry.
            String defaultLanguage = remoteMessage.getData().get("default");
            title = parseLocalized(remoteMessage.getData().get("title"), defaultLanguage);
            body = parseLocalized(remoteMessage.getData().get("body"), defaultLanguage);
        }
        if (TextUtils.isEmpty(title)) {
            title = getDefaultTitle();
        }

        if (TextUtils.isEmpty(body)) {
            body = getDefaultSubtitle();
        }
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII so stored and current day strings compare equal; the
     * day is taken in the device's default time zone.
     */
    private String todayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return sdf.format(new Date());
    }

    private String getDefaultSubtitle() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int resId;
        if (day == Calendar.MONDAY) {
            resId = subtitleResIds[0];
        } else if (day == Calendar.FRIDAY) {
            resId = subtitleResIds[1];
        } else {
            int subResId = 2;
            // nextInt(5 - 2) returns 0, 1 or 2, so the index is 2, 3 or 4, one of the three random
            // entries.
            resId = subtitleResIds[subResId + new Random().nextInt(subtitleResIds.length - subResId)];
        }
        return AppContext.getContext().getString(resId);
    }

    private String getDefaultTitle() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int resId;
        if (day == Calendar.MONDAY) {
            resId = titleResIds[0];
        } else if (day == Calendar.FRIDAY) {
            resId = titleResIds[1];
        } else {
            int subResId = 2;
            resId = titleResIds[subResId + new Random().nextInt(titleResIds.length - subResId)];
        }
        return AppContext.getContext().getString(resId);
    }

    /**
     * Expects a JSON object of language code to text. For example, {"en":"Hi","fr":"Salut"} with
     * device language "de" and default "en" returns "Hi". Empty input or text that is not valid
     * JSON returns null.
     */
    private String parseLocalized(String string, String defaultLanguage) {
        if (TextUtils.isEmpty(string)) {
            Logger2.log("string is empty, return.");
            return null;
        }
        Locale locale = UiUtils.getLocale(AppContext.getContext());
        String language = locale.getLanguage();
        // Lowercased so it matches lowercase language keys in the payload.
        language = language.toLowerCase();

        Logger2.logFormat("string:%s, default:%s, locale:%s", string, defaultLanguage, language);

        try {
            JSONObject jsonObject = new JSONObject(string);
            String value = jsonObject.optString(language, "");
            // A missing key yields the "" fallback. A missing device language therefore falls
            // through to the default language, and a missing default yields "", which the
            // constructor treats like null.
            if (TextUtils.isEmpty(value)) {
                value = jsonObject.optString(defaultLanguage, "");
            }
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean shouldShow() {
        return !isShownToday();
    }

    /**
     * Compares the stored day string with today's. An absent key reads as "", which never equals a
     * formatted date.
     */
    private boolean isShownToday() {
        String shownDate = KeyValueStore.getInstance().getString("daily_notification_show_date", "");
        return TextUtils.equals(shownDate, todayDate());
    }

    private void markShownToday() {
        KeyValueStore.getInstance().putString("daily_notification_show_date", todayDate());
    }

    @Nullable
    @Override
    public Notification build() {
        // Returning null here means NotificationHelper posts nothing but still releases the
        // content.
        if (UiUtils.isAppInForeground(getContext())) {
            return null;
        }
        if (!shouldShow()) return null;

        // The day is recorded before the notification is built, so any further message on the same
        // day gets null from shouldShow.
        markShownToday();

        PendingIntent pendingIntent;
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("start_source", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flag;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 1111 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds and
        // updates its extras each time.
        pendingIntent = PendingIntent.getActivity(getContext(), 1111, intent, flag);

        // handle html
        Spanned spannedTitle;
        Spanned spannedBody;
        // The fromHtml overload that takes a mode exists only from API 24; title and body may
        // carry HTML markup from the payload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedTitle = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
            spannedBody = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spannedTitle = Html.fromHtml(title);
            spannedBody = Html.fromHtml(body);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "Notification");
        builder.setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.paint_notification_small_icon)
            .setAutoCancel(true)
            .setShowWhen(false)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Below API 31 one custom view is used. From API 31 a collapsed view and an expanded view
        // are set separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily);
            remoteViews.setTextViewText(R.id.notification_title, spannedTitle);
            remoteViews.setTextViewText(R.id.notification_body, spannedBody);
            // Locale.US.getLanguage() is "en", so in this view the body line is hidden whenever
            // the device language is not English.
            if (!Locale.getDefault().getLanguage().equals(Locale.US.getLanguage())) {
                remoteViews.setViewVisibility(R.id.notification_body, View.GONE);
            }
            builder.setCustomContentView(remoteViews);
        } else {
            RemoteViews notificationHeader = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily_collapse);
            notificationHeader.setTextViewText(R.id.notification_title, spannedTitle);
            notificationHeader.setTextViewText(R.id.notification_body, spannedBody);
            if (!Locale.getDefault().getLanguage().equals(Locale.US.getLanguage())) {
                notificationHeader.setViewVisibility(R.id.notification_body, View.GONE);
            }
            builder.setCustomContentView(notificationHeader);
            // The expanded view always shows the body, whatever the language.
            RemoteViews notificationLayout = new RemoteViews(getContext().getPackageName(), R.layout.notification_bar_layout_daily_expand);
            notificationLayout.setTextViewText(R.id.notification_title, spannedTitle);
            notificationLayout.setTextViewText(R.id.notification_body, spannedBody);
            builder.setCustomBigContentView(notificationLayout);
        }

        return builder.build();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getId() {
        // A fixed id means each new daily notification replaces the previous one still in the
        // tray.
        return 10000;
    }
}
