/*
 * Holds the Context and RemoteMessage for one notification. Subclasses supply build, which may
 * return null to skip posting. They also supply the id NotificationHelper posts under, and a type
 * where 0 skips the enabled check.
 */
package art.color.planet.paint.notification.type;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

public abstract class NotificationContent {
    private Context context;
    protected RemoteMessage message;

    public NotificationContent(Context context, RemoteMessage message) {
        this.context = context;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getType();

    @Nullable
    public abstract Notification build();

    public abstract int getId();
}
