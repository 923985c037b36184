package art.color.planet.paint.store;

import static art.color.planet.paint.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.storage.AdQuota;
import art.color.planet.paint.storage.GiftPackTimer;

import com.calvara.app.base.util.TimeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The quota and gift clocks follow the server-synced clock, which moves with the looper clock.
     * The tests of a class share static state, so each waits for its own sync.
     */
    @Before
    public void syncClock() throws Exception {
        AndroidHost.createManifestProviders();
        ReflectionHelpers.setStaticField(TimeUtils.class, "synced", false);
        TimeUtils.sync();
        waitFor(TimeUtils::isClockValid);
    }

    /**
     * The balance never goes below 0, listeners hear only real changes, the server is told the
     * real change, and the balance is what a restarted process reads back.
     */
    @Test
    public void timeBankClampsAtZeroAndKeepsItsBalance() throws Exception {
        TimeBank bank = TimeBank.getInstance();
        bank.setValue(100);
        List<Integer> heard = new ArrayList<>();
        bank.addListener(heard::add);

        bank.subtract(150, "HINT");
        assertEquals(0, (int) bank.getValue());
        bank.subtract(10, "HINT");
        bank.setValue(-5);
        bank.add(40, "DAILY");
        assertEquals(List.of(0, 40), heard);
        waitFor(() -> uploadedCoins() == -60);

        ReflectionHelpers.setStaticField(TimeBank.class, "instance", null);
        assertEquals(40, (int) TimeBank.getInstance().getValue());
    }

    /**
     * Sum of the coin deltas the item uploads have sent to the server.
     */
    private int uploadedCoins() {
        int sum = 0;
        for (String request : backend.server().received()) {
            Matcher delta = Pattern.compile("\"money\":\\{\"delta\":(-?\\d+)").matcher(request);
            if (request.startsWith("POST /api/v1/user/u1/items/upload ") && delta.find()) {
                sum += Integer.parseInt(delta.group(1));
            }
        }
        return sum;
    }

    /**
     * Ten ads per quota; the first use starts a two-hour charge period and each full period gives
     * one ad back, carrying the rest of a period over.
     */
    @Test
    public void adQuotaRefillsOneAdPerTwoHours() {
        AdQuota quota = new AdQuota("test");
        assertEquals(10, quota.getRemainingAds());
        for (int i = 0; i < 10; i++) {
            quota.recordAdUsed();
        }
        assertEquals(0, quota.getRemainingAds());
        assertFalse(quota.isAvailable());
        assertEquals(Duration.ofHours(2).toMillis(), quota.getRemainingChargeTime());

        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertFalse(quota.isAvailable());
        assertEquals(0, quota.getRemainingAds());

        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        assertTrue(quota.isAvailable());
        assertEquals(2, quota.getRemainingAds());
        assertEquals(Duration.ofHours(1).toMillis(), quota.getRemainingChargeTime());
        assertEquals(10, new AdQuota("other").getRemainingAds());
    }

    /**
     * The gift pack window opens the first time it is looked at and closes 24 hours later.
     */
    @Test
    public void giftPackWindowLastsTwentyFourHoursFromFirstLook() {
        assertEquals(-1, new GiftPackTimer().getLeftTime());
        assertTrue(new GiftPackTimer().isInGiftWindow());
        ShadowSystemClock.advanceBy(Duration.ofHours(20));
        GiftPackTimer timer = new GiftPackTimer();
        assertTrue(timer.isInGiftWindow());
        assertEquals(Duration.ofHours(4).toMillis(), timer.getLeftTime());
        ShadowSystemClock.advanceBy(Duration.ofHours(4).plusSeconds(1));
        assertFalse(timer.isInGiftWindow());
        assertEquals(-1, timer.getLeftTime());
    }
}
