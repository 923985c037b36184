/*
 * Drives the ad-click limiter up to its hourly limit on a live main screen, then follows the
 * remove-ads page it forces open. First the test waits for the limiter's config request to reach
 * the test server. It then sets the limit directly in the key-value store and reports clicks
 * through AdEventReporter with a proxy MaxAd. It captures the intent started when the limit is
 * reached. Finally it builds the page from that intent, taps its purchase button, which fails, and
 * taps its back button, which returns to MainActivity.
 */
package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ad.AdEventReporter;
import art.color.planet.paint.ad.AdTracker;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PoseidonIAPRemoveAdsActivity;

import com.applovin.mediation.MaxAd;
import com.calvara.app.base.util.KeyValueStore;
import com.calvara.app.tracking.AnalyticsTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each run gets its own test server from the Backend rule, and the test reads the requests that
 * server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedRemoveAdsTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The ad-click limiter asks the server for its state (the replacement server's catch-all
     * answers nothing, so nothing changes); once the clicks of the last hour reach the click limit,
     * ads are switched off and the remove-ads page is forced, which leaves back to the main screen.
     */
    @Test
    public void tooManyAdClicksForceTheRemoveAdsPage() throws Exception {
        AndroidHost.createManifestProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The limiter's config POST is awaited so its answer is already handled before the test
        // sets its own limit.
        waitFor(() -> backend.server().received().stream().anyMatch(r -> r.startsWith("POST /api/v1/poseidon/u1/config ")));
        AndroidHost.runMainLooper(500);
        assertTrue(AdsManager.isAdsEnabled());
        // No activity has been started yet, so any started later can only come from the click
        // limit.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The limit an earlier limiter answer left (15 clicks per hour).
        KeyValueStore.getInstance().putInt("ad_click_count_limit", 15);
        // The proxy answers "AppLovin" for getNetworkName and null for every other MaxAd method.
        MaxAd clicked = (MaxAd) Proxy.newProxyInstance(MaxAd.class.getClassLoader(), new Class<?>[]{MaxAd.class},
                (proxy, method, args) -> "getNetworkName".equals(method.getName()) ? "AppLovin" : null);
        // Fourteen clicks stay one below the limit of 15, so ads must still be on afterwards.
        for (int i = 0; i < 14; i++) {
            AdEventReporter.reportClick(AnalyticsTracker.AdType.Interstitial, AdTracker.AdPlacement.INTERSTITIAL, clicked, "paint");
        }
        AndroidHost.runMainLooper(500);
        // The sleep gives the click reports time to be handled, including any work off the main
        // looper, before the check.
        Thread.sleep(200);
        assertTrue(AdsManager.isAdsEnabled());

        // The fifteenth click reaches the limit of 15.
        AdEventReporter.reportClick(AnalyticsTracker.AdType.Interstitial, AdTracker.AdPlacement.INTERSTITIAL, clicked, "paint");
        AtomicReference<Intent> forced = new AtomicReference<>();
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept and a later null poll cannot overwrite it.
            forced.compareAndSet(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return forced.get() != null;
        });
        assertEquals(PoseidonIAPRemoveAdsActivity.class.getName(), forced.get().getComponent().getClassName());
        // Both flags together start the page in a fresh task that replaces the existing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, forced.get().getFlags());
        assertFalse(AdsManager.isAdsEnabled());
        assertTrue(AnalyticsTracker.getInstance().isAdsRemoved());

        PoseidonIAPRemoveAdsActivity page = Robolectric.buildActivity(PoseidonIAPRemoveAdsActivity.class, forced.get()).setup().get();
        // No paid billing is installed in this test, so the purchase attempt ends in the
        // purchase-failed toast.
        page.findViewById(R.id.continue_action).performClick();
        AndroidHost.runMainLooper(1000);
        assertEquals(page.getString(R.string.gvessel_myphoto_toast_purchase_failed), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.back).performClick();
        // The back tap starts MainActivity from the page itself, so the intent is read from the
        // page's own shadow.
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
