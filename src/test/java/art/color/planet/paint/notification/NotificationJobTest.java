/*
 * Exercises the push-message service: a daily message (messagetype "0") that is posted only while
 * the app is in the background and at most once a day, other message types that post nothing, the
 * notification title chosen from per-language JSON or a weekday fallback, token reporting, and a
 * broadcast to PaintListQueryReceiver. setUp creates the notification channel and clears the
 * stored show date before each test. runInBackground fakes the process importance through the
 * ActivityManager shadow, and daily builds the messages. postedTitle posts one message, reads the
 * title from the notification's inflated custom view and clears the date again, so one test can
 * post several times.
 */
package art.color.planet.paint.notification;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.PaintListQueryReceiver;
import art.color.planet.paint.storage.PaintFiles;
import art.color.planet.paint.ui.activity.MainActivity;

import com.calvara.app.base.util.KeyValueStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    @Rule
    public final Backend backend = new Backend();

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before any service posts to it.
        NotificationHelper.createChannel();
        // The app's stores outlive one test in this process; each test starts on a day with no push.
        KeyValueStore.getInstance().remove("daily_notification_show_date");
    }

    /**
     * Lists the app's own process as IMPORTANCE_CACHED so the app reads as being in the
     * background; without it the daily push is held back, as one test below relies on.
     */
    private void runInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(info));
    }

    /**
     * A null title gives a message with only the type and the default language "en", which drives
     * the weekday fallback; otherwise title and body are JSON objects keyed by language code.
     */
    private static RemoteMessage daily(String title, String body) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("messagetype", "0").addData("default", "en");
        if (title != null) {
            builder.addData("title", title).addData("body", body);
        }
        return builder.build();
    }

    @Test
    public void dailyPushInBackgroundPostsOnceADayAndOpensTheMainScreen() {
        runInBackground();
        NotificationFCMService service = Robolectric.buildService(NotificationFCMService.class).create().get();

        service.onMessageReceived(daily("{\"en\":\"New pictures\",\"fr\":\"Nouveau\"}", "{\"en\":\"<b>Come</b> and paint\"}"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // 0 is what getIntExtra returns when the extra is missing, so reading 1 proves
        // start_source was set.
        assertEquals(1, open.getIntExtra("start_source", 0));

        // A second daily message on the same day posts nothing, because the show date stored by
        // the first is only cleared in setUp or postedTitle.
        service.onMessageReceived(daily(null, null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void otherMessageTypesAndTheForegroundPostNothing() {
        NotificationFCMService service = Robolectric.buildService(NotificationFCMService.class).create().get();
        // Robolectric's process starts in the foreground: the daily push waits for another day.
        service.onMessageReceived(daily(null, null));
        runInBackground();
        // Even in the background, a message of type "1" posts nothing.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("messagetype", "1").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * A fresh service posts the message; the newest notification's RemoteViews are inflated into a
     * FrameLayout so the title text can be read from the view.
     */
    private String postedTitle(RemoteMessage message) {
        Robolectric.buildService(NotificationFCMService.class).create().get().onMessageReceived(message);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        View view = posted.get(posted.size() - 1).contentView.apply(app, new FrameLayout(app));
        // A new day for the next message.
        KeyValueStore.getInstance().remove("daily_notification_show_date");
        return ((TextView) view.findViewById(R.id.notification_title)).getText().toString();
    }

    @Test
    @Config(qualifiers = "fr")
    public void titleFollowsTheDeviceLanguageThenThePushDefaultThenTheWeekday() {
        runInBackground();
        assertEquals("Nouveau", postedTitle(daily("{\"en\":\"New\",\"fr\":\"Nouveau\"}", "{}")));
        assertEquals("New", postedTitle(daily("{\"en\":\"New\",\"de\":\"Neu\"}", "{}")));

        String title = postedTitle(daily(null, null));
        // The expectation follows the real current weekday, so each run checks only one branch.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.MONDAY) {
            assertEquals(app.getString(R.string.gvessel_notification_monday_title), title);
        } else if (day == Calendar.FRIDAY) {
            assertEquals(app.getString(R.string.gvessel_notification_friday_title), title);
        } else {
            assertTrue(Arrays.asList(app.getString(R.string.gvessel_notification_random_title_1),
                    app.getString(R.string.gvessel_notification_random_title_2),
                    app.getString(R.string.gvessel_notification_random_title_3)).contains(title));
        }
    }

    @Test
    public void newTokenIsReportedToTheServerWithTheDeviceInfo() throws Exception {
        // The report is sent asynchronously, so the test polls the stored snapshot until it
        // contains the token.
        Robolectric.buildService(NotificationFCMService.class).create().get().onNewToken("token-1");
        // The snapshot of the report is stored only once the server has accepted it.
        waitFor(() -> KeyValueStore.getInstance().getString("PREF_USER_INFO_U2", "").contains("token-1"));
        String snapshot = KeyValueStore.getInstance().getString("PREF_USER_INFO_U2", null);
        // The snapshot is passed as the assertion message so the stored JSON shows if the check
        // fails.
        assertTrue(snapshot, snapshot.contains("\"notify_token\":\"token-1\""));
        assertTrue(snapshot.contains("\"app_package_name\":\"" + app.getPackageName() + "\""));
    }

    @Test
    public void receiverBroadcastRunsThePaintListQuery() throws Exception {
        // An explicit intent delivers the broadcast straight to the receiver class.
        app.sendBroadcast(new Intent(app, PaintListQueryReceiver.class));
        // The query copies the bundled editor's-choice pictures into the paint folder.
        waitFor(() -> PaintFiles.getPaintDir().list().length > 0);
    }
}
