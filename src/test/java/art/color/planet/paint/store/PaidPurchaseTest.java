/*
 * Buys through StoreActivity with PaidBilling installed, first leaving verification to the test
 * server, which does not confirm it, and then with acceptVerification on. A coin pack is tried
 * both ways. Once its coins are granted, the premium banner buys ad removal, while a local
 * broadcast receiver counts the ads_removed announcements. Each purchase follows the same order:
 * tap, wait for an open flow, call completePurchase, then wait on its effect.
 */
package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static art.color.planet.paint.store.StoreJobTest.tapAfterPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.storage.UserItemSync;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The purchase paths with billing set to paid by the tests' own PaidBilling.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    /**
     * The Backend rule provides the test server whose received requests are checked below.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Paid at the store but not confirmed by the server: nothing is granted. Paid and verified: a
     * coin pack adds its coins, and ad removal is recorded, announced with "ads_removed", turns the
     * ads off and takes the remove-ads and coin-bundle offers away.
     */
    @Test
    public void paidPurchasesGrantOnlyOnceVerified() throws Exception {
        AndroidHost.createManifestProviders();
        // Starting at 100 makes a granted 500-coin pack show as 600, and a refused one leave 100.
        TimeBank.getInstance().setValue(100);
        PaidBilling.install();
        AtomicInteger adsRemoved = new AtomicInteger();
        // Registered before the store opens, so the count of 0 checked later shows the coin pack
        // announced nothing.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adsRemoved.incrementAndGet();
            }
        }, new IntentFilter("ads_removed"));
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Purchases begin only once the launch's item upload has finished.
        waitFor(UserItemSync::isItemsUploaded);

        store.findViewById(R.id.store_buycoins_500_price_layout).performClick();
        AndroidHost.runMainLooper(200);
        // The flow has to be open before completePurchase is called, just as the store hands a
        // purchase back only after a launched flow.
        waitFor(PaidBilling::isFlowOpen);
        PaidBilling.completePurchase(ProductSku.PACK_199);
        // Verification goes to the test server, which does not confirm it, so the failure toast
        // follows and the balance stays 100.
        waitFor(() -> backend.server().received().stream().anyMatch(r -> r.startsWith("POST /api/v1/iap/u1/receipt/verify/google")));
        waitFor(() -> store.getString(R.string.gvessel_myphoto_toast_purchase_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, (int) TimeBank.getInstance().getValue());

        // Only from here on is the receipt check answered as valid; billing was already answering
        // paid above.
        PaidBilling.acceptVerification();
        // This is another tap on a store button, so it is spaced with tapAfterPause.
        tapAfterPause(store.findViewById(R.id.store_buycoins_500_price_layout));
        AndroidHost.runMainLooper(200);
        waitFor(PaidBilling::isFlowOpen);
        PaidBilling.completePurchase(ProductSku.PACK_199);
        // Once verified, 100 + 500 = 600.
        waitFor(() -> TimeBank.getInstance().getValue() == 600);

        View premium = store.findViewById(R.id.store_premuim_banner_layout);
        assertTrue(premium.isShown());
        // The displayed price comes from PaidBilling's product details.
        assertEquals("US$9.99", ((TextView) store.findViewById(R.id.store_premuim_banner_price_txv)).getText().toString());
        // The coin pack announced no ad removal.
        assertEquals(0, adsRemoved.get());
        tapAfterPause(store.findViewById(R.id.store_premuim_banner_price_layout));
        AndroidHost.runMainLooper(200);
        waitFor(PaidBilling::isFlowOpen);
        PaidBilling.completePurchase(ProductSku.ONE_TIME_999);
        // Exactly one announcement for the single ad-removal purchase.
        waitFor(() -> adsRemoved.get() == 1);
        assertTrue(RemoveAdsPurchase.isRemoveAdsPurchased());
        assertFalse(AdsManager.isAdsEnabled());
        // The offers are hidden only after a further looper run.
        AndroidHost.runMainLooper(100);
        assertEquals(View.GONE, premium.getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_buyhints_layout).getVisibility());
    }
}
