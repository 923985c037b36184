/*
 * Opens a painting screen with 600 coins and no hints and uses its in-canvas store dialog three
 * ways. The first buy spends 500 coins on three hints and closes the dialog. With 100 coins left,
 * the second buy starts StoreActivity instead. The rewarded-ad offer then gets no ad, so only the
 * load-failure toast appears and the quota is untouched. Every tap after the first buy is spaced
 * with tapAfterPause.
 */
package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static art.color.planet.paint.store.StoreJobTest.tapAfterPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.paint.PaintScreen;
import art.color.planet.paint.paint.view.CustomSvgImageView;
import art.color.planet.paint.storage.AdQuota;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.ui.activity.PaintActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintStoreDialogTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Out of hints on the painting screen, the hint button opens the in-canvas store: coins buy
     * three hints, too few coins lead to the full store, and the rewarded-ad offer (ten ads in the
     * quota) finds no ad, so it ends in the code's "could not load" notice with nothing granted.
     */
    @Test
    public void outOfHintsTheCanvasStoreSellsHintsAndItsAdOfferFindsNoAd() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(600);
        // Zero hints is what makes the hint button open the store dialog.
        TipManager.setAvailableTipTimes(0);
        PaintActivity paint = PaintScreen.start(PaintScreen.libraryItem("pic_sunrise_a")).activity;
        CustomSvgImageView canvas = paint.findViewById(R.id.svg_imageview);
        // Waits until the picture's paths are loaded and the item upload is done before any tap.
        waitFor(() -> canvas.getCurrentPaths() != null && UserItemSync.isItemsUploaded());
        AndroidHost.runMainLooper(1000);

        paint.findViewById(R.id.lottie_tip_view).performClick();
        AndroidHost.runMainLooper(1000);
        View dialog = paint.findViewById(R.id.storedialog_layout);
        assertTrue(dialog.isShown());
        assertEquals("600", ((TextView) paint.findViewById(R.id.storedialog_coins_txv)).getText().toString());
        // 10 is the rewarded-ad quota, which is checked again at the end.
        assertEquals("10", ((TextView) paint.findViewById(R.id.storedialog_playad_redcount_txv)).getText().toString());
        paint.findViewById(R.id.storedialog_buybtn_layout).performClick();
        AndroidHost.runMainLooper(3000);
        // 600 − 500 = 100, so three hints cost 500 coins here.
        assertEquals(100, (int) TimeBank.getInstance().getValue());
        assertEquals(3, TipManager.getAvailableTipTimes());
        assertEquals(View.GONE, dialog.getVisibility());

        // Hints are emptied again so the next tap on the hint button reopens the dialog.
        TipManager.setAvailableTipTimes(0);
        paint.findViewById(R.id.lottie_tip_view).performClick();
        AndroidHost.runMainLooper(1000);
        // With 100 coins, the same buy button cannot pay 500 and opens the full store instead.
        tapAfterPause(paint.findViewById(R.id.storedialog_buybtn_layout));
        AndroidHost.runMainLooper(500);
        Intent store = shadowOf(paint).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // Opening the full store spent no coins.
        assertEquals(100, (int) TimeBank.getInstance().getValue());

        tapAfterPause(paint.findViewById(R.id.storedialog_playad_layout));
        waitFor(() -> paint.getString(R.string.gvessel_common_toast_rv_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TipManager.getAvailableTipTimes());
        // The failed ad load used none of the quota's 10 ads.
        assertEquals(10, new AdQuota("hint").getRemainingAds());
    }
}
