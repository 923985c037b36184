/*
 * Base for factories that turn a RemoteMessage into NotificationContent. obtain calls the
 * subclass's buildNotification and keeps any non-null result in a map keyed by its hashCode. The
 * entry stays there until release is called with that content, which NotificationHelper does after
 * posting or dropping it.
 */
package art.color.planet.paint.notification;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import art.color.planet.paint.notification.type.NotificationContent;

public abstract class NotificationFactory {
    private SparseArray<NotificationContent> notificationSparseArray = new SparseArray<>();

    public void release(@Nullable NotificationContent content) {
        if (content != null) {
            notificationSparseArray.delete(content.hashCode());
        }
    }

    @Nullable
    public NotificationContent obtain(Context context, RemoteMessage remoteMessage) {
        NotificationContent notification = buildNotification(context, remoteMessage);
        if (notification != null) {
            // A second content with the same hash code replaces the earlier entry.
            notificationSparseArray.put(notification.hashCode(), notification);
        }
        return notification;
    }

    @Nullable
    public abstract NotificationContent buildNotification(Context context, RemoteMessage remoteMessage);
}
