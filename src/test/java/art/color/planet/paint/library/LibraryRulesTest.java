/*
 * Each test starts from a fresh library built in setUp and the Backend rule's answers, drives a
 * view model, a listener or the launched MainActivity, and compares the outcome with answers
 * fetched through LibraryScreen.api. Storage is seeded and read through onDisk, given repository
 * calls as lambdas that return a value, null where nothing is read. Asynchronous work is awaited
 * with waitFor polling a condition, and the helpers at the end turn JSON arrays, entities and
 * displayed rows into id lists so every comparison is plain list equality.
 */
package art.color.planet.paint.library;

import static art.color.planet.paint.AndroidHost.onDisk;
import static art.color.planet.paint.AndroidHost.waitFor;
import static art.color.planet.paint.library.LibraryScreen.api;
import static art.color.planet.paint.library.LibraryScreen.frontList;
import static art.color.planet.paint.library.LibraryScreen.ids;
import static art.color.planet.paint.library.LibraryScreen.pictures;
import static art.color.planet.paint.library.LibraryScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.entity.ChannelDataEntity;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.db.entity.PaintListDataEntity;
import art.color.planet.paint.remote.model.PaintChannelItem;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.storage.PaintHeadList;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.activity.OilPreviewActivity;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.view.refreshrecyclerview.AppBarStateChangeListener;
import art.color.planet.paint.ui.view.refreshrecyclerview.RefreshRecyclerView;
import art.color.planet.paint.ui.viewmodel.ForYouViewModel;
import art.color.planet.paint.ui.viewmodel.PaintChannelListViewModel;
import art.color.planet.paint.ui.viewmodel.PaintChannelViewModel;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.util.KeyValueStore;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules the library's view models and pages apply to the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Rule
    public final Backend backend = new Backend();

    private OilApplication app;
    private PaintRepository repository;

    /**
     * Runs before each test: the repository belongs to the application Robolectric made for this
     * test, and freshLibrary gets that same repository.
     */
    @Before
    public void setUp() throws Exception {
        AndroidHost.createManifestProviders();
        app = (OilApplication) RuntimeEnvironment.getApplication();
        repository = app.getPaintRepository();
        LibraryScreen.freshLibrary(repository);
    }

    @Test
    public void channelListIsReplacedOnlyWhenTheServerSaysSoAndKeepsPagingState() throws Exception {
        // The server's channel ids in answer order; the last one is also seeded locally so its
        // paging state can be checked after the replacement.
        JsonObject answer = api(backend, "v1/oilpt/channel/u1/list/get?channel_version_code=0");
        List<String> serverChannels = new ArrayList<>();
        for (JsonElement channel : answer.getAsJsonArray("channels")) {
            serverChannels.add(channel.getAsJsonObject().get("channel_id").getAsString());
        }
        String kept = serverChannels.get(serverChannels.size() - 1);
        onDisk(() -> {
            // The kept channel is seeded with data version 7, cursor 12 and request date
            // "2020-01-01"; "channel_gone" is not in the server's list, so it must disappear if
            // the list is replaced.
            repository.saveChannels(List.of(channel(kept, 7, 12, "2020-01-01"), channel("channel_gone", 1, 0, null)));
            return null;
        });
        // The stored channel version starts at 0, the same value the api query above used, so the
        // server's answer is the one the view model gets.
        KeyValueStore.getInstance().putLong(PaintChannelViewModel.PREF_CHANNEL_VERSION_CODE, 0);

        PaintChannelViewModel viewModel = new PaintChannelViewModel(app, repository);
        viewModel.loadChannelDataList();
        long version = answer.get("channel_version_code").getAsLong();
        // The view model stores the answer's channel_version_code once it has handled it, so
        // reaching that value marks the end of the load.
        waitFor(() -> KeyValueStore.getInstance().getLong(PaintChannelViewModel.PREF_CHANNEL_VERSION_CODE, 0) == version);
        List<ChannelDataEntity> stored = onDisk(repository::getChannels);
        // Stored channels now follow the server's order, and "channel_gone" is gone.
        assertEquals(serverChannels, channelIds(stored));
        ChannelDataEntity keptRow = stored.get(serverChannels.size() - 1);
        // The kept channel still has version 7, cursor 12 and its date, while a channel new to
        // storage, at index 0, starts at cursor 0.
        assertEquals(List.of(7L, 12L, "2020-01-01"), List.of(keptRow.getDataVersionCode(), keptRow.getCursor(), keptRow.getRequestDate()));
        assertEquals(0L, stored.get(0).getCursor());

        // Holding the server's version, the answer is is_update 0: what is stored stays.
        onDisk(() -> {
            // Storage is reseeded with only "channel_gone", so any replacement by the second load
            // would show.
            repository.saveChannels(List.of(channel("channel_gone", 1, 0, null)));
            return null;
        });
        // The second load runs after resetChannelListQuerySuccess, with the stored version now
        // equal to the server's.
        viewModel.resetChannelListQuerySuccess();
        viewModel.loadChannelDataList();
        // Nothing changes to wait for: give the backend's answer real time to arrive, then deliver it.
        Thread.sleep(1000);
        // A 100 ms main-looper run delivers what was posted; the stored list must still hold only
        // "channel_gone".
        AndroidHost.runMainLooper(100);
        assertEquals(List.of("channel_gone"), channelIds(onDisk(repository::getChannels)));
    }

    @Test
    public void olderPagesAppendByCursorAndDropReplacesTheList() throws Exception {
        String channelId = "channel_scenery";
        // The newest page's data_version_code is the version every later page request carries.
        JsonObject newest = api(backend, "v1/oilpt/img_item/u3/get?data_version_code=0&cursor=0&channel_id=" + channelId);
        long version = newest.get("data_version_code").getAsLong();
        List<String> all = new ArrayList<>(ids(newest.getAsJsonArray("items")));
        // Collects every id the server has: the newest page, then each page reached by the
        // previous page's cursor until one comes back empty; pages a,b then c then nothing give a,
        // b, c.
        for (JsonObject page = newest; page.getAsJsonArray("items").size() > 0; ) {
            page = api(backend, "v1/oilpt/img_item/u3/get?data_version_code=" + version + "&cursor=" + page.get("cursor") + "&channel_id=" + channelId);
            all.addAll(ids(page.getAsJsonArray("items")));
        }
        // Rows of an older data version, with a cursor into it.
        ChannelDataEntity channel = channel(channelId, version - 1, 2, null);
        // The channel holds version minus one and cursor 2, with two stored rows, so the view
        // model starts from an outdated version.
        onDisk(() -> {
            repository.saveChannels(List.of(channel));
            repository.savePaintList(List.of(row("old_1", channelId), row("old_2", channelId)));
            return null;
        });

        PaintChannelListViewModel viewModel = new PaintChannelListViewModel(app, repository);
        Result result = new Result();
        // setChannelDataEntity answers through the callback with the stored rows.
        viewModel.setChannelDataEntity(channel, result);
        // await clears the called flag, so each later await waits for a new answer instead of
        // seeing the previous one.
        result.await();
        assertEquals(List.of("old_1", "old_2"), result.ids());

        // The server drops the old version: its newest page replaces the list.
        viewModel.queryOldData(result);
        result.await();
        // The old rows are replaced by the newest page rather than appended to.
        assertEquals(ids(newest.getAsJsonArray("items")), result.ids());
        // The test's own channel object now holds the server's version, so the view model updated
        // the entity it was handed.
        assertEquals(version, channel.getDataVersionCode());

        // Then each older page is appended by cursor, until an empty page ends the list.
        List<String> shown = result.ids();
        // Each older page arrives as the full list so far; an answer with null items stops the
        // loop, and shown keeps the last full list.
        while (true) {
            viewModel.queryOldData(result);
            result.await();
            if (result.items == null) {
                break;
            }
            shown = result.ids();
        }
        // end is the loadOldDataMode flag of the last answer, the one with null items.
        assertEquals(true, result.end);
        assertEquals(all, shown);
        // Storage holds the same ids in the same order, so the seeded old_1 and old_2 rows are
        // gone from it as well.
        assertEquals(all, rowIds(onDisk(() -> repository.getPaintListByKey(channelId))));

        // Up to date, the newest page changes nothing.
        viewModel.queryNewData(result);
        result.await();
        // With nothing newer on the server, the answer carries null items and the stored rows
        // stay.
        assertNull(result.items);
        assertEquals(all, rowIds(onDisk(() -> repository.getPaintListByKey(channelId))));
    }

    @Test
    public void forYouLoadsAgainAfterItsViewWentAwayDuringARequest() throws Exception {
        ForYouViewModel viewModel = new ForYouViewModel(app, repository);
        // The first load has a null callback, and the view is destroyed while it may still be
        // running.
        viewModel.loadNewData(null);
        // The page's view is destroyed while the request is out; the view model outlives it.
        viewModel.onDestroyView();
        List<ForYouViewModel.LoadResult> results = new ArrayList<>();
        // The second load must still report to its new callback: exactly one LOADSUCCESS.
        viewModel.loadNewData((ret, items, didLoadAll) -> results.add(ret));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(ForYouViewModel.LoadResult.LOADSUCCESS), results);
    }

    /**
     * Each app bar listener reports its own bar's first state, also after another listener saw it.
     */
    @Test
    public void eachAppBarListenerReportsItsOwnBarsState() {
        List<AppBarStateChangeListener.State> states = new ArrayList<>();
        // Two separate listener instances each get offset 0; both must report EXPANDED, so the
        // first state is kept per instance rather than shared.
        for (int i = 0; i < 2; i++) {
            new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    states.add(state);
                }
            }.onOffsetChanged(null, 0);
        }
        assertEquals(Arrays.asList(AppBarStateChangeListener.State.EXPANDED, AppBarStateChangeListener.State.EXPANDED), states);
    }

    @Test
    public void forYouHasTheEditorsChoiceOnTopForADayThenOnlyRecommendations() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = frontList(activity);
        ((RefreshRecyclerView) list).refresh(true);
        List<String> editors = new ArrayList<>();
        // The editor's choice ids are read from the repository's live data once it holds a value.
        waitFor(() -> repository.getPaintsLiveData().getValue() != null);
        for (PaintItem item : repository.getPaintsLiveData().getValue()) {
            editors.add(item.itemId);
        }
        // The recommendations the app asks for use cursor 0, count 30 and this install's muid.
        JsonObject recommend = api(backend, "v1/oilpt/recommend/u1/for_you?cursor=0&count=30&muid=" + DeviceInfo.getMuid())
                .getAsJsonObject("recommend");
        List<String> forYou = new ArrayList<>();
        for (JsonElement item : recommend.getAsJsonArray("items")) {
            forYou.add(item.getAsJsonObject().getAsJsonObject("image_info").get("item_id").getAsString());
        }
        List<String> expected = new ArrayList<>(editors);
        expected.addAll(forYou);
        // Expected order is the editor's choice first, then the recommendations.
        waitFor(() -> pictures(list).equals(expected));
        // The daily card takes the last cell of the second row.
        int spanCount = activity.getResources().getInteger(R.integer.paint_list_span_count);
        // The daily card sits at index spanCount * 2 - 1; with a span of 3 that is index 5, the
        // last cell of the second row.
        assertEquals("TYPE_DAILYCARD", rows(list).get(spanCount * 2 - 1));

        // A day later a refresh shows the recommendations alone.
        KeyValueStore.getDefault().putLong("editor_list_query_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        ((RefreshRecyclerView) list).refresh(true);
        // With editor_list_query_time 25 hours back, past a day, the refreshed list holds only the
        // recommendations.
        waitFor(() -> pictures(list).equals(forYou));
    }

    @Test
    public void aDayLaterTheTopCardsComeFromTheServersTopCardList() throws Exception {
        // 25 * 3600 * 1000 is 90,000,000 ms, a day and one hour before now.
        KeyValueStore.getDefault().putLong("editor_list_query_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // What the app does on each move to the foreground.
        PaintHeadList.refreshHeadList();
        JsonArray categories = api(backend, "v1/oilpt/img_item/u2/top_card?version_code=0").getAsJsonArray("items");
        // The expected top cards are the ids in the data array of the first category the server
        // lists.
        List<String> topCards = ids(categories.get(0).getAsJsonObject().getAsJsonArray("data"));
        waitFor(() -> {
            try {
                // loadPaints declares IOException, so the check wraps it in an AssertionError,
                // which stops the wait with the cause attached.
                List<PaintItem> cards = repository.loadPaints();
                return cards != null && topCards.equals(paintIds(cards));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void dailyGroupsDaysNewestFirstAndPagesOlderDays() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tl_category);

        // The Daily tab's badge counts the pictures the notify call reports.
        JsonObject notify = api(backend, "v1/oilpt/daily_img/u1/notify?");
        TextView badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_number_txv);
        // The badge text must equal the updated_count the notify answer reports, compared as
        // strings.
        waitFor(() -> notify.get("updated_count").getAsString().equals(String.valueOf(badge.getText())));

        tabs.getTabAt(1).select();
        AndroidHost.runMainLooper(1000);
        RecyclerView list = frontList(activity);
        JsonObject newest = api(backend, "v1/oilpt/daily_img/u2/get?direction=new");
        // The newest page's newest_date serves as today for the Today and Yesterday labels.
        LocalDate today = LocalDate.parse(newest.get("newest_date").getAsString());
        List<String> expected = sections(newest.getAsJsonArray("daily_data"), today);
        waitFor(() -> sectionsOf(rows(list)).equals(expected));

        // The older page's request carries the newest_date and oldest_date of the first answer.
        JsonObject older = api(backend, "v1/oilpt/daily_img/u2/get?direction=old&newest_date="
                + newest.get("newest_date").getAsString() + "&oldest_date=" + newest.get("oldest_date").getAsString());
        List<String> both = new ArrayList<>(expected);
        both.addAll(sections(older.getAsJsonArray("daily_data"), today));
        LibraryScreen.scrollToEnd(list);
        // After the scroll to the end, the older days follow the newest ones, section by section.
        waitFor(() -> sectionsOf(rows(list)).equals(both));
    }

    @Test
    public void aFinishedPictureOpensInPreviewAndIsHiddenWhenShowColouredIsOff() throws Exception {
        String channelId = "channel_nature";
        JsonArray items = api(backend, "v1/oilpt/img_item/u3/get?data_version_code=0&cursor=0&channel_id=" + channelId)
                .getAsJsonArray("items");
        List<String> page = ids(items);
        String finished = page.get(0);
        JsonObject item = items.get(0).getAsJsonObject();
        PaintDataEntity entity = new PaintDataEntity(finished, "v3", item.get("thumb_url").getAsString(),
                item.get("url").getAsString(), null);
        // The finished row, progress 1, is inserted before launch, so the list shows it from the
        // start.
        entity.setProgress(1f);
        entity.setFinished(true);
        onDisk(() -> {
            repository.getDatabase().paintDataDao().insert(entity);
            return null;
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AndroidHost.runMainLooper(10000);
        TabLayout tabs = activity.findViewById(R.id.tl_category);
        // Index 4 is the third server channel tab, after the two fixed tabs.
        tabs.getTabAt(4).select();
        AndroidHost.runMainLooper(1000);
        RecyclerView list = frontList(activity);
        waitFor(() -> pictures(list).equals(page));

        AndroidHost.tap(list.findViewHolderForAdapterPosition(rows(list).indexOf(finished)).itemView);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A finished picture opens in preview rather than on the painting screen.
        assertEquals(OilPreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(finished, ((PaintWorkItem) started.getSerializableExtra("data_item")).getItemId());

        // Switched off in the settings, the finished picture leaves the list when it is shown again.
        UiUtils.setColoredEnabled(false);
        // pause() then resume() shows the page again, and it must now skip the finished picture;
        // subList(1, ...) works because that picture is the page's first.
        controller.pause().resume();
        waitFor(() -> pictures(list).equals(page.subList(1, page.size())));
    }

    @Test
    public void withTheServerDownTheLibraryShowsWhatTheDatabaseHolds() throws Exception {
        ChannelDataEntity channel = channel("channel_kept", 1, 2, null);
        onDisk(() -> {
            repository.saveChannels(List.of(channel));
            repository.savePaintList(List.of(row("kept_1", "channel_kept"), row("kept_2", "channel_kept")));
            return null;
        });
        // The server is stopped before launch, so every request from the app fails.
        backend.server().stop();
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tl_category);
        // Three tabs: the two fixed ones plus the one stored channel.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        AndroidHost.runMainLooper(1000);
        RecyclerView list = frontList(activity);
        // The stored rows stay, and the failed refresh offers a retry row.
        waitFor(() -> rows(list).contains("TYPE_REQUEST_FAIL"));
        // The seeded rows stay in stored order next to the retry row.
        assertEquals(List.of("kept_1", "kept_2"), pictures(list));
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 10,000 ms of main looper, the same wait the browse test gives the splash to close.
        AndroidHost.runMainLooper(10000);
        return activity;
    }

    /** "label: sorted ids" per day, labelled as the user sees it. */
    private static List<String> sections(JsonArray days, LocalDate today) {
        List<String> sections = new ArrayList<>();
        for (JsonElement day : days) {
            LocalDate date = LocalDate.parse(day.getAsJsonObject().get("date").getAsString());
            // Today's date gives "Today", the day before gives "Yesterday", any other day its
            // MM-dd form.
            String label = date.equals(today) ? "Today" : date.equals(today.minusDays(1)) ? "Yesterday"
                    : date.format(DateTimeFormatter.ofPattern("MM-dd"));
            List<String> ids = ids(day.getAsJsonObject().getAsJsonArray("items"));
            // Ids are sorted, so the order within a day does not affect the comparison.
            Collections.sort(ids);
            sections.add(label + ": " + ids);
        }
        return sections;
    }

    private static List<String> sectionsOf(List<String> rows) {
        List<String> sections = new ArrayList<>();
        String label = null;
        List<String> ids = new ArrayList<>();
        for (String row : rows) {
            // A "TITLE:" row closes the open section and starts the next; any rows before the
            // first title are dropped, since label is still null when ids is reset.
            if (row.startsWith("TITLE:")) {
                if (label != null) {
                    Collections.sort(ids);
                    sections.add(label + ": " + ids);
                }
                label = row.substring("TITLE:".length());
                ids = new ArrayList<>();
            } else {
                ids.add(row);
            }
        }
        // The last section has no title after it, so it is closed here; "TITLE:Today", b, a,
        // "TITLE:Yesterday", c give "Today: [a, b]" and "Yesterday: [c]".
        if (label != null) {
            Collections.sort(ids);
            sections.add(label + ": " + ids);
        }
        return sections;
    }

    private static ChannelDataEntity channel(String id, long dataVersion, long cursor, String requestDate) {
        PaintChannelItem item = new PaintChannelItem();
        item.channelId = id;
        // The channel's English name is its id, so a tab made from a seeded channel shows the id.
        item.name = Map.of("en", id);
        ChannelDataEntity entity = new ChannelDataEntity();
        entity.setChannelId(id);
        entity.setChannelData(item);
        entity.setDataVersionCode(dataVersion);
        entity.setCursor(cursor);
        entity.setRequestDate(requestDate);
        return entity;
    }

    private static PaintListDataEntity row(String itemId, String channelId) {
        PaintItem item = new PaintItem();
        item.itemId = itemId;
        return new PaintListDataEntity(item, channelId);
    }

    private static List<String> channelIds(List<ChannelDataEntity> channels) {
        List<String> ids = new ArrayList<>();
        for (ChannelDataEntity channel : channels) {
            ids.add(channel.getChannelId());
        }
        return ids;
    }

    private static List<String> paintIds(List<PaintItem> items) {
        List<String> ids = new ArrayList<>();
        for (PaintItem item : items) {
            ids.add(item.itemId);
        }
        return ids;
    }

    private static List<String> rowIds(List<PaintListDataEntity> rows) {
        List<String> ids = new ArrayList<>();
        for (PaintListDataEntity row : rows) {
            ids.add(row.getItemId());
        }
        return ids;
    }

    /** The last answer a channel list query gave. */
    private static final class Result implements PaintChannelListViewModel.PaintListCallback {
        boolean called;
        List<PaintItem> items;
        boolean end;

        @Override
        public void onPaintListResult(boolean success, int newItemCount, List<PaintItem> paintItems, boolean loadOldDataMode) {
            // Any answer with success false fails the test right away.
            assertEquals(true, success);
            called = true;
            items = paintItems;
            // end records loadOldDataMode, which the paging test reads as the end-of-list flag.
            end = loadOldDataMode;
        }

        /**
         * Waits for the next answer and clears the flag, so each call pairs with exactly one
         * query.
         */
        void await() throws InterruptedException {
            waitFor(() -> called);
            called = false;
        }

        List<String> ids() {
            List<String> ids = new ArrayList<>();
            for (PaintItem item : items) {
                ids.add(item.itemId);
            }
            return ids;
        }
    }
}
