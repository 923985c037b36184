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
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.storage.UserItemSync;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Hints and brushes bought with coins in the store: the coins go, the items come, and a
     * bundle the balance cannot pay is refused.
     */
    @Test
    public void coinsBuyHintsAndBrushesAndTooFewCoinsAreRefused() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(1200);
        TipManager.setAvailableTipTimes(2);
        BrushCounter.setBrushCount(1);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The launch's first full item upload answers with the server's counts, which replace the
        // live ones; it is let finish first (buying while it is under way is the race reported
        // with this job).
        waitFor(UserItemSync::isItemsUploaded);
        TextView coins = store.findViewById(R.id.store_top_coins_txv);
        TextView hints = store.findViewById(R.id.store_top_hints_txv);
        TextView brushes = store.findViewById(R.id.store_top_brushes_txv);
        assertEquals("1200", coins.getText().toString());

        store.findViewById(R.id.store_buyhints_3_price_layout).performClick();
        AndroidHost.runMainLooper(3000);
        assertEquals(700, (int) TimeBank.getInstance().getValue());
        assertEquals(5, TipManager.getAvailableTipTimes());
        assertEquals("700", coins.getText().toString());
        assertEquals("5", hints.getText().toString());

        tapAfterPause(store.findViewById(R.id.store_buybrushes_10_price_layout));
        AndroidHost.runMainLooper(3000);
        assertEquals(700, (int) TimeBank.getInstance().getValue());
        assertEquals(1, BrushCounter.getBrushCount());

        tapAfterPause(store.findViewById(R.id.store_buybrushes_3_price_layout));
        AndroidHost.runMainLooper(3000);
        assertEquals(200, (int) TimeBank.getInstance().getValue());
        assertEquals(4, BrushCounter.getBrushCount());
        assertEquals("4", brushes.getText().toString());
        assertEquals("200", coins.getText().toString());
    }

    /**
     * The store's buttons take one tap per 800 ms of wall-clock time (System.currentTimeMillis,
     * which Robolectric does not move with the looper clock), as a user's taps are spaced.
     */
    static void tapAfterPause(View view) throws InterruptedException {
        Thread.sleep(850);
        view.performClick();
    }

    /**
     * With the billing service answering unpaid, buying a coin pack grants nothing and nothing is
     * sent for verification; the remove-ads offer, which needs a store price, is not shown.
     */
    @Test
    public void purchaseWithUnpaidBillingGrantsNothing() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(100);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        AndroidHost.runMainLooper(500);
        assertEquals(View.GONE, store.findViewById(R.id.store_premuim_banner_layout).getVisibility());

        store.findViewById(R.id.store_buycoins_500_price_layout).performClick();
        AndroidHost.runMainLooper(2000);
        assertEquals(store.getString(R.string.gvessel_myphoto_toast_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(100, (int) TimeBank.getInstance().getValue());
        assertFalse(backend.server().received().stream().anyMatch(r -> r.contains("receipt/verify")));
        assertTrue(store.findViewById(R.id.store_buycoins_500_price_layout).isShown());
    }
}
