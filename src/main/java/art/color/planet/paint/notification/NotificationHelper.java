/*
 * Posts NotificationContent to the system tray and sets up the channel it uses. show decides
 * whether to post, and post builds the notification and sends it under the content's own id. Both
 * paths release the content from MessageNotificationFactory, so the factory's map does not keep
 * it. createChannel registers the "Notification" channel id that DailyNotification's builder uses;
 * from Android 8.0 a notification needs an existing channel to appear.
 */
package art.color.planet.paint.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import art.color.planet.paint.notification.type.NotificationContent;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.core.AppContext;

public class NotificationHelper {

    public static void createChannel() {
        // Channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Notification", "Color Planet", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void show(Context context, @NonNull NotificationContent content) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // type 0 is posted without checking whether notifications are enabled
        if (content.getType() == 0) {
            post(context, content);
        } else {
            // Other types are dropped and released when the user has turned off notifications for
            // the app.
            if (notificationManager.areNotificationsEnabled()) {
                post(context, content);
            } else {
                MessageNotificationFactory.getInstance().release(content);
            }
        }
        // The badge count is set to 1 on the main thread after every call, whether or not anything
        // was posted.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.setBadgeCount(AppContext.getContext(), 1);
            }
        });
    }

    public static void notify(int notificationId, Notification notification) {
        // Any exception from the system notify call is printed and swallowed, so a failed post
        // does not reach the caller.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext.getContext());
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void post(Context context, @NonNull NotificationContent content) {
        Notification notification = content.build();
        if (notification != null) {
            // Because the content's id is used, a later notification with the same id replaces
            // this one.
            notify(content.getId(), notification);
        }
        // Release runs whether or not build produced a Notification. Content that never reaches
        // post is released by show.
        MessageNotificationFactory.getInstance().release(content);
    }
}
