package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.view.MainNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MeRemoveAdsTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * With a store price known, the Me tab shows the remove-ads card; its tap goes out as the
     * "buy_remove_ads" broadcast, the main screen runs the purchase in its overlay, and once billing
     * (set to paid by the tests' PaidBilling) and verification confirm it, the card is gone.
     */
    @Test
    public void meCardBuysAdRemovalThroughTheMainScreen() throws Exception {
        AndroidHost.createManifestProviders();
        PaidBilling.acceptVerification();
        PaidBilling.install();
        // After the purchase the Me card's VIP shimmer runs on every frame; frames then follow the
        // looper clock, so idling the looper ends.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidHost.runMainLooper(8000);
        ((MainNavigationView) main.findViewById(R.id.navigation_view)).getChildAt(4).performClick();
        AndroidHost.runMainLooper(1000);
        TextView price = main.findViewById(R.id.me_removeads_price_txv);
        assertTrue(price.isShown());
        assertEquals("US$9.99", price.getText().toString());

        View card = price;
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        AndroidHost.runMainLooper(1000);
        waitFor(PaidBilling::isFlowOpen);
        PaidBilling.completePurchase(ProductSku.ONE_TIME_999);
        waitFor(RemoveAdsPurchase::isRemoveAdsPurchased);
        AndroidHost.runMainLooper(500);
        assertFalse(AdsManager.isAdsEnabled());
        assertTrue(main.findViewById(R.id.me_removeads_price_txv) == null);
    }
}
