/*
 * Drives the first-launch consent dialog that MainActivity shows over its splash. The test opens
 * the privacy link from the dialog's text, checks the page and the request code, returns a
 * cancelled result, and checks that the splash has gone while the dialog still waits. Agreeing
 * then removes the dialog and records consent in the AppLovin privacy settings, and a second
 * MainActivity built in the same test must find no dialog, since the answer is kept across
 * launches.
 */
package art.color.planet.paint.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.OilWebActivity;
import art.color.planet.paint.ui.view.SplashView;

import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GdprJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * On the first launch the consent dialog comes up with the splash; its privacy link opens the
     * privacy page for request 900, back from which the splash is closed and the dialog still
     * waits; agreeing closes it, and the answer keeps it away on the next launch.
     */
    @Test
    public void consentDialogOverTheSplashLinksToThePagesAndIsAnsweredOnce() throws Exception {
        AndroidHost.createManifestProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog fragment is added with the splash; running the main looper lets it commit and
        // show before it is looked up by tag.
        AndroidHost.runMainLooper(200);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GDPRFragmentDialog");
        assertTrue(dialog.getDialog().isShowing());

        TextView content = dialog.requireView().findViewById(R.id.gdpr_content_txv);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The content text must carry exactly three links; the second one, index 1, is the privacy
        // link.
        assertEquals(3, links.length);
        links[1].onClick(content);
        // The link starts the page for a result, so it is read back with its request code of 900.
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(900, page.requestCode);
        OilWebActivity web = Robolectric.buildActivity(OilWebActivity.class, page.intent).setup().get();
        assertEquals("https://studio.example/privacy_v2/Oil_Painting.android",
                shadowOf((WebView) web.findViewById(R.id.privacy_policy_web_view)).getLastLoadedUrl());
        // Returning RESULT_CANCELED for that intent stands for the user coming back from the page;
        // after the looper runs, the splash must be gone from root_view while the dialog is still
        // showing.
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        AndroidHost.runMainLooper(500);
        assertNull(splash(main));
        assertTrue(dialog.getDialog().isShowing());

        // Agreeing must detach the fragment and store user consent.
        dialog.requireView().findViewById(R.id.gdpr_positive_btn).performClick();
        AndroidHost.runMainLooper(200);
        assertFalse(dialog.isAdded());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(main));

        // A fresh MainActivity sees the stored answer, so no fragment with the dialog's tag
        // exists.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidHost.runMainLooper(200);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("GDPRFragmentDialog"));
    }

    /**
     * Looks only at the direct children of root_view and returns the first SplashView, or null
     * once it has been removed.
     */
    private static SplashView splash(MainActivity main) {
        ViewGroup root = main.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SplashView) {
                return (SplashView) root.getChildAt(i);
            }
        }
        return null;
    }
}
