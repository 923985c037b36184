/*
 * Receives Firebase Cloud Messaging callbacks. Each message goes through the shared factory's
 * obtain, and a non-null result goes to NotificationHelper.show, which posts it and releases it
 * from the factory. A refreshed token is logged and then handed to UserInfoReporter on the main
 * thread.
 */
package art.color.planet.paint.notification;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import com.calvara.app.network.UserInfoReporter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import art.color.planet.paint.notification.type.NotificationContent;

import logging.core.Logger2;

public class NotificationFCMService extends FirebaseMessagingService {

    @Override
    @WorkerThread
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationContent notification = MessageNotificationFactory.getInstance().obtain(this, remoteMessage);
        if (notification != null) {
            NotificationHelper.show(this, notification);
        }
    }

    @Override
    @WorkerThread
    public void onNewToken(String s) {
        Logger2.logFormat("token:%s", s);
        new Handler(Looper.getMainLooper()).post(() -> UserInfoReporter.updateFcmToken(s));
    }
}
