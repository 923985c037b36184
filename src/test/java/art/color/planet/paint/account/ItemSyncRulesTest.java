package art.color.planet.paint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.stubserver.StubServer;
import art.color.planet.paint.storage.UserItemSync;
import art.color.planet.paint.ui.activity.LogInActivity;

import com.calvara.app.base.device.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemSyncRulesTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The first (full) upload gives the server the device's counts; later grants upload only their
     * delta, a failed upload keeps the delta for the next sync, and totals fetched from the server
     * replace the local counts.
     */
    @Test
    public void deltasAreKeptAndUploadedAndFetchedTotalsApplied() throws Exception {
        AndroidHost.createManifestProviders();
        TimeBank.getInstance().setValue(300);
        List<Boolean> fetched = new ArrayList<>();
        UserItemSync.fetchItems(fetched::add);
        // Nothing was uploaded yet, so the server's (empty) counts must not replace local ones.
        assertEquals(Boolean.FALSE, fetched.get(0));

        Robolectric.buildActivity(LogInActivity.class).setup();
        AndroidHost.waitFor(UserItemSync::isItemsUploaded);
        assertEquals(300L, serverTotal("money"));

        TimeBank.getInstance().add(100, "TEST");
        AndroidHost.waitFor(() -> serverTotal("money") == 400L);
        assertTrue(lastItemUpload().contains("\"money\":{\"delta\":100,\"result\":400}"));
        assertFalse(lastItemUpload().contains("hint"));

        // The backend is down while 20 coins are granted: the delta stays pending.
        backend.server().stop();
        int uploads = itemUploads(backend.server());
        TimeBank.getInstance().add(20, "TEST");
        // Let the upload and its three retries fail.
        for (int i = 0; i < 100; i++) {
            AndroidHost.runMainLooper(50);
            Thread.sleep(10);
        }
        StubServer restarted = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            assertEquals(uploads, itemUploads(backend.server()));
            LoginJobTest.post(restarted.baseUrl(), "api/v1/user/u1/items/upload", "{\"muid\":\"" + DeviceInfo.getMuid()
                    + "\",\"items\":{\"money\":{\"delta\":0,\"result\":1000},\"hint\":{\"delta\":0,\"result\":6},"
                    + "\"brush\":{\"delta\":0,\"result\":2}}}");
            UserItemSync.waitForConfigThenSync();
            AndroidHost.waitFor(() -> itemUploads(restarted) == 2);
            // Full sync: all three items, the kept delta next to the live count; the server adds the delta.
            String body = restarted.received().stream().filter(r -> r.contains("items/upload")).reduce((a, b) -> b).get();
            assertTrue(body, body.contains("\"money\":{\"delta\":20,\"result\":420}"));
            assertTrue(body, body.contains("\"hint\":{\"delta\":0"));
            AndroidHost.waitFor(() -> TimeBank.getInstance().getValue() == 1020);
            assertEquals(6, TipManager.getAvailableTipTimes());
            assertEquals(2, BrushCounter.getBrushCount());

            LoginJobTest.post(restarted.baseUrl(), "api/v1/user/u1/items/upload", "{\"muid\":\"" + DeviceInfo.getMuid()
                    + "\",\"items\":{\"hint\":{\"delta\":4,\"result\":0}}}");
            fetched.clear();
            UserItemSync.fetchItems(fetched::add);
            AndroidHost.waitFor(() -> !fetched.isEmpty());
            assertEquals(Boolean.TRUE, fetched.get(0));
            assertEquals(10, TipManager.getAvailableTipTimes());
            assertEquals(1020, (int) TimeBank.getInstance().getValue());

            // A grant and a fetch submitted together: both run, the fetch after the upload.
            fetched.clear();
            TimeBank.getInstance().add(5, "TEST");
            UserItemSync.fetchItems(fetched::add);
            AndroidHost.waitFor(() -> !fetched.isEmpty());
            assertEquals(Boolean.TRUE, fetched.get(0));
            assertEquals(1025, (int) TimeBank.getInstance().getValue());
        } finally {
            restarted.stop();
        }
    }

    private long serverTotal(String name) {
        try {
            String json = LoginJobTest.get(backend.server().baseUrl() + "api/v1/user/u1/items/get?muid="
                    + DeviceInfo.getMuid());
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":(\\d+)").matcher(json);
            return m.find() ? Long.parseLong(m.group(1)) : -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String lastItemUpload() {
        return backend.server().received().stream().filter(r -> r.contains("items/upload")).reduce((a, b) -> b).get();
    }

    private static int itemUploads(StubServer server) {
        return (int) server.received().stream().filter(r -> r.contains("items/upload")).count();
    }
}
