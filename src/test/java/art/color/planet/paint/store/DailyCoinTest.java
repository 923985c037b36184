package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.view.DailyRewardCoinView;

import com.calvara.app.base.util.TimeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The premium daily coins (the offer comes with ad removal, restored here from a purchase the
 * tests' PaidBilling lists as owned).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyCoinTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Once the splash has gone the library tab offers 500 coins; collected, they are added, and the
     * offer does not come back the same day but does on the next calendar day.
     */
    @Test
    public void dailyCoinsAreOfferedOncePerCalendarDay() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(300);
        PaidBilling.acceptVerification();
        PaidBilling.own(ProductSku.ONE_TIME_999);
        PaidBilling.install();
        waitFor(RemoveAdsPurchase::isRemoveAdsPurchased);

        // A premium user's Me card runs its VIP shimmer on every frame for as long as the screen is
        // resumed; with the frames tied to the looper clock, idling the looper ends.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> TimeUtils.isClockValid() && UserItemSync.isItemsUploaded());
        AndroidHost.runMainLooper(8000);
        DailyRewardCoinView offer = offer(main);
        assertNotNull(offer);
        offer.findViewById(R.id.action_layout).performClick();
        assertEquals(800, (int) TimeBank.getInstance().getValue());
        waitFor(() -> offer(main) == null);

        controller.pause().resume();
        AndroidHost.runMainLooper(500);
        assertNull(offer(main));

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        controller.pause().resume();
        AndroidHost.runMainLooper(500);
        assertNotNull(offer(main));
    }

    private static DailyRewardCoinView offer(MainActivity main) {
        ViewGroup root = main.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof DailyRewardCoinView) {
                return (DailyRewardCoinView) child;
            }
        }
        return null;
    }
}
