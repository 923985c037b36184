/*
 * Walks the About screen from Settings with Robolectric: each click starts an intent, and
 * SettingsJobTest.start takes that intent, checks its target and builds the next activity. The
 * test checks the shown version, the page the web screen loads for the privacy link, the mail
 * intent for contact, and that text sent from the feedback screen arrives at the stub server. The
 * server's log of received requests is the only proof that feedback left the app, so the last step
 * polls it.
 */
package art.color.planet.paint.settings;

import static art.color.planet.paint.AndroidHost.waitFor;
import static art.color.planet.paint.settings.SettingsJobTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ui.activity.AboutUsActivity;
import art.color.planet.paint.ui.activity.OilWebActivity;
import art.color.planet.paint.ui.activity.SettingActivity;

import com.calvara.app.gvtools.feedback.FeedbackMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    /**
     * Supplies the stub server whose received() list the final wait searches.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Settings → About: the version, the privacy page in the app's web screen, the contact mail, and
     * feedback, whose text reaches the server.
     */
    @Test
    public void aboutShowsPrivacyPageMailAndSendsFeedbackToTheServer() throws Exception {
        AndroidHost.createManifestProviders();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about_us_layout).performClick();
        // start fails unless the click on the about row launched AboutUsActivity.
        AboutUsActivity about = start(AboutUsActivity.class, settings);
        assertEquals("1.6.4", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        about.findViewById(R.id.privacy_policy_layout).performClick();
        OilWebActivity web = start(OilWebActivity.class, about);
        assertEquals("https://studio.example/privacy_v2/Oil_Painting.android",
                shadowOf((WebView) web.findViewById(R.id.privacy_policy_web_view)).getLastLoadedUrl());

        // Only the mail intent is inspected: ACTION_SENDTO with a bare mailto: and the first
        // recipient taken from the contact string resource.
        about.findViewById(R.id.contact_us_layout).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(about.getString(R.string.setting_contact_us_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.feedback_layout).performClick();
        FeedbackMainActivity feedback = start(FeedbackMainActivity.class, about);
        View content = feedback.findViewById(android.R.id.content);
        // find returns the first EditText and then the first Button in the feedback layout, so the
        // test depends on those being the text field and the send button.
        find(content, EditText.class).setText("The brush is too small");
        find(content, Button.class).performClick();
        // The screen finishes and shows the thanks toast right after the click, but the request
        // can reach the server later, hence the wait below.
        assertTrue(feedback.isFinishing());
        assertEquals(about.getString(R.string.gvessel_fankui_toast_thanks), ShadowToast.getTextOfLatestToast());
        // A matching request is a POST to the feedback submit path whose body holds the typed text
        // and "position":"setting", the entry point this flow marks.
        waitFor(() -> backend.server().received().stream().anyMatch(r -> r.startsWith("POST /api/v1/feedback/u1/submit ")
                && r.contains("The brush is too small") && r.contains("\"position\":\"setting\"")));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
