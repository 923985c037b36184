/*
 * Chooses which NotificationContent to build for an incoming RemoteMessage and gives out one
 * shared factory instance. Only the data field "messagetype" equal to "0" produces a
 * DailyNotification. Any other message yields null, so obtain stores nothing and the service shows
 * nothing.
 */
package art.color.planet.paint.notification;

import android.content.Context;
import android.text.TextUtils;

import art.color.planet.paint.notification.type.DailyNotification;
import art.color.planet.paint.notification.type.NotificationContent;

import com.google.firebase.messaging.RemoteMessage;

public class MessageNotificationFactory extends NotificationFactory {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile MessageNotificationFactory sInstance;

    private MessageNotificationFactory() {
    }

    public static MessageNotificationFactory getInstance() {
        if (sInstance == null) {
            synchronized (MessageNotificationFactory.class) {
                if (sInstance == null) {
                    sInstance = new MessageNotificationFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public NotificationContent buildNotification(Context context, RemoteMessage remoteMessage) {
        String messageType = remoteMessage.getData().get("messagetype");
        if (!TextUtils.isEmpty(messageType) && "0".equals(messageType)) {
            return new DailyNotification(context, remoteMessage);
        }
        return null;
    }
}
