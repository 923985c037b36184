/*
 * Tests log-in flows against the replacement server run by the Backend rule. The Google test first
 * seeds that server with post, creating an account and item totals from another device. It then
 * drives LogInActivity, answers its sign-in request through the shadow activity, and checks the
 * result intent, the login_success broadcast, the profile and the local counts. The Facebook test
 * cancels the SDK screen and checks the failure toast. post and get are package-visible
 * HttpURLConnection helpers that ItemSyncRulesTest also uses.
 */
package art.color.planet.paint.account;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.storage.UserProfileSync;
import art.color.planet.paint.ui.activity.LogInActivity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The account already holds item totals from another device. Log in with Google on this one:
     * after the sign-in screen answers, the server login runs, the profile is saved, the account's
     * totals replace the local counts, "login_success" is broadcast and the screen returns the
     * first-login coins.
     */
    @Test
    public void googleLoginSavesProfileAndTakesTheAccountsItems() throws Exception {
        // Creates user u1 under the muid other-device, not this device's, with google_id g-42 and
        // nickname Ann.
        post(backend.server().baseUrl(), "api/v1/user/u1/google/login", "{\"muid\":\"other-device\",\"info\":{\"google_project_id\":"
                + "\"YOUR_GOOGLE_PROJECT_ID\",\"google_id\":\"g-42\",\"nickname\":\"Ann\"}}");
        // Totals 1234, 7 and 9 for money, hint and brush are what the local counts must equal
        // after the login.
        post(backend.server().baseUrl(), "api/v1/user/u1/items/upload", "{\"muid\":\"other-device\",\"items\":{\"money\":{\"delta\":0,"
                + "\"result\":1234},\"hint\":{\"delta\":0,\"result\":7},\"brush\":{\"delta\":0,\"result\":9}}}");

        AndroidHost.createManifestProviders();
        AtomicInteger broadcasts = new AtomicInteger();
        // Counts login_success local broadcasts; exactly one is expected.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("login_success"));

        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Coming to the foreground uploads this device's own counts once (under its muid).
        waitFor(UserItemSync::isItemsUploaded);
        // The first-login coin hint must be visible before signing in.
        assertTrue(activity.findViewById(R.id.google_coin_hint_layout).isShown());

        activity.findViewById(R.id.google_log_in_layout).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The sign-in intent is only recorded; receiveResult answers it below, so no sign-in
        // screen runs.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // The account's id and name match the google_id and nickname seeded on the server.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", null, "ann@example.com", "Ann", null, null,
                null, 0L, "g-42", Collections.emptySet());
        // The account travels in the googleSignInAccount extra of a RESULT_OK intent.
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // The result code and intent are read only once the activity is finishing.
        waitFor(activity::isFinishing);
        assertEquals(LogInActivity.RESULT_CODE_LOGIN_SUCCESS, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertTrue(result.getBooleanExtra(LogInActivity.RESULT_INTENT_KEY_IS_FIRST_LOGIN, false));
        // A first Google login returns LoginType.GOOGLE.getLimit() coins.
        assertEquals(LoginType.GOOGLE.getLimit(), result.getIntExtra(LogInActivity.RESULT_INTENT_KEY_COIN_NUMBER, 0));
        assertEquals(LogInActivity.RESULT_INTENT_VALUE_LOGIN_TYPE_GOOGLE,
                result.getIntExtra(LogInActivity.RESULT_INTENT_KEY_LOGIN_TYPE, 0));
        assertEquals(1, broadcasts.get());

        assertEquals("Ann", UserProfileSync.getLocalProfile().userName);
        assertEquals("g-42", LoginType.GOOGLE.getUserId());
        assertEquals("Ann", LoginType.GOOGLE.getUserName());
        // The account's totals replace the local counts: money, hint and brush equal the seeded
        // 1234, 7 and 9.
        assertEquals(1234, (int) TimeBank.getInstance().getValue());
        assertEquals(7, TipManager.getAvailableTipTimes());
        assertEquals(9, BrushCounter.getBrushCount());
    }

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
        // RESULT_CANCELED with no data intent, as when the user backs out of FacebookActivity.
        shadow.receiveResult(logIn, Activity.RESULT_CANCELED, null);

        assertEquals(activity.getString(R.string.gvessel_log_in_log_in_failed), ShadowToast.getTextOfLatestToast());
        // A cancel must leave the log-in screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Posts UTF-8 JSON and fails the test unless the status is 200. The response is read fully
     * before disconnecting.
     */
    static void post(String base, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    /**
     * Returns the body as UTF-8 without checking the status; HttpURLConnection's getInputStream
     * throws on an error status.
     */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
