package art.color.planet.paint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ui.activity.LogInActivity;

import com.facebook.FacebookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Facebook path of the log-in screen, in a class of its own: the app's session observer
 * follows one Application per process, and surefire gives each test class its own process, so
 * this test cannot share LoginJobTest's process with the Google test.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Tap "Continue with Facebook": the SDK starts its FacebookActivity. The user cancels it: the
     * log-in screen stays and shows the app's failure toast.
     */
    @Test
    public void facebookLoginCancelledShowsTheFailureToast() throws Exception {
        AndroidHost.createManifestProviders();
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

        AndroidHost.tap(activity.findViewById(R.id.facebook_log_in_layout));
        ShadowActivity shadow = shadowOf(activity);
        Intent logIn = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), logIn.getComponent().getClassName());
        shadow.receiveResult(logIn, Activity.RESULT_CANCELED, null);

        assertEquals(activity.getString(R.string.gvessel_log_in_log_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
