/*
 * Drives MainActivity through Robolectric and checks what it shows against answers the test
 * fetches itself through LibraryScreen.api from the Backend rule, so the expected tab titles and
 * picture ids follow whatever the backend serves rather than fixed values. The steps run in order:
 * providers and a fresh library before the activity is built, a long main-looper run past the
 * splash, then a tab selection, paging by a scroll to the end, and a tap whose started intent is
 * read from the activity's shadow.
 */
package art.color.planet.paint.library;

import static art.color.planet.paint.AndroidHost.waitFor;
import static art.color.planet.paint.library.LibraryScreen.api;
import static art.color.planet.paint.library.LibraryScreen.frontList;
import static art.color.planet.paint.library.LibraryScreen.ids;
import static art.color.planet.paint.library.LibraryScreen.pictures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.PaintActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest {

    /**
     * As a JUnit rule the backend is set up before and torn down after each test method, and every
     * api call here reads from it.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void libraryShowsServerChannelsAndOpensPicture() throws Exception {
        // Both calls come before buildActivity, because Robolectric's setup() runs the activity's
        // create, start and resume at once.
        AndroidHost.createManifestProviders();
        LibraryScreen.freshLibrary(((OilApplication) RuntimeEnvironment.getApplication()).getPaintRepository());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash closes by itself (at most the editor's-choice wait).
        AndroidHost.runMainLooper(10000);

        // Tabs: For You, Daily, then the server's channels in its order.
        JsonArray channels = api(backend, "v1/oilpt/channel/u1/list/get?channel_version_code=0").getAsJsonArray("channels");
        // Two fixed tabs come first, then each channel's "en" name in array order; channels A and
        // B give For You, Daily, A, B.
        List<String> expected = new ArrayList<>(List.of("For You", "Daily"));
        for (JsonElement channel : channels) {
            expected.add(channel.getAsJsonObject().getAsJsonObject("name").get("en").getAsString());
        }
        TabLayout tabs = activity.findViewById(R.id.tl_category);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_txv)).getText()));
        }
        assertEquals(expected, titles);

        // The first channel's tab lists the server's newest page; scrolling to its end adds the next.
        String channelId = channels.get(0).getAsJsonObject().get("channel_id").getAsString();
        // Index 2 is the first server channel, since indices 0 and 1 hold the fixed tabs.
        tabs.getTabAt(2).select();
        AndroidHost.runMainLooper(1000);
        RecyclerView list = frontList(activity);
        // The first page is asked for with version 0 and cursor 0; the data_version_code and
        // cursor of this answer then build the request for the second page.
        JsonObject first = api(backend, "v1/oilpt/img_item/u3/get?data_version_code=0&cursor=0&channel_id=" + channelId);
        List<String> page = ids(first.getAsJsonArray("items"));
        // Pages load asynchronously, so waitFor polls until the shown pictures equal the page.
        waitFor(() -> pictures(list).equals(page));

        JsonObject second = api(backend, "v1/oilpt/img_item/u3/get?channel_id=" + channelId
                + "&data_version_code=" + first.get("data_version_code") + "&cursor=" + first.get("cursor"));
        List<String> twoPages = new ArrayList<>(page);
        twoPages.addAll(ids(second.getAsJsonArray("items")));
        LibraryScreen.scrollToEnd(list);
        waitFor(() -> pictures(list).equals(twoPages));

        // Tapping a picture opens the painting screen with that picture.
        list.scrollToPosition(0);
        AndroidHost.runMainLooper(500);
        // The adapter position comes from rows(list), not from the page index, because the row
        // list can hold entries that are not pictures; the scroll to 0 and the looper run before
        // it let that row be bound, or findViewHolderForAdapterPosition could return null.
        AndroidHost.tap(list.findViewHolderForAdapterPosition(LibraryScreen.rows(list).indexOf(page.get(0))).itemView);
        // getNextStartedActivity removes the intent from the shadow's queue and returns null if
        // nothing was started, which the next assertion catches.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("from_list", started.getStringExtra("source"));
        assertEquals(page.get(0), ((PaintWorkItem) started.getSerializableExtra("data_item")).getItemId());
    }
}
