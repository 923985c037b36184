package art.color.planet.paint.library;

import static art.color.planet.paint.AndroidHost.onDisk;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.AndroidHost;
import art.color.planet.paint.Backend;
import art.color.planet.paint.repository.PaintRepository;
import art.color.planet.paint.ui.activity.MainActivity;
import art.color.planet.paint.ui.adapter.PaintCategoryListAdapter;
import art.color.planet.paint.ui.adapter.PaintWorkItem;
import art.color.planet.paint.ui.fragment.PaintChannelFragment;

import com.calvara.app.base.util.KeyValueStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the library tests read and do: the backend's answers, the list of the page in front, taps.
 */
final class LibraryScreen {

    private LibraryScreen() {
    }

    /**
     * The library as a fresh install has it. The app's database and preference stores are static
     * singletons that outlive a test within its test class, so tests that rely on a first start reset them.
     */
    static void freshLibrary(PaintRepository repository) throws Exception {
        onDisk(() -> {
            repository.getDatabase().clearAllTables();
            return null;
        });
        for (String key : new String[]{"channel_version_code", "editor_list_query_time",
                "daily_list_latest_request_date", "daily_list_response_newest_date", "daily_list_response_oldest_date",
                "daily_notify_query_date", "prev_foryou_list_cursor_spkey", "prev_foryou_list_date_spkey", "show_colored_enable",
                "paint_head_version_code", "paint_head_list_query_date"}) {
            KeyValueStore.getDefault().remove(key);
        }
    }

    /** The data of a backend API answer. */
    static JsonObject api(Backend backend, String pathAndQuery) throws Exception {
        try (InputStream in = new URL(backend.server().baseUrl() + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
        }
    }

    static List<String> ids(JsonArray items) {
        List<String> ids = new ArrayList<>();
        for (JsonElement item : items) {
            ids.add(item.getAsJsonObject().get("item_id").getAsString());
        }
        return ids;
    }

    /** The list of the library page in front (the pager resumes only its current page). */
    static RecyclerView frontList(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaintChannelFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page.isResumed() && page.getView() != null) {
                        return page.requireView().findViewById(R.id.rl_content);
                    }
                }
            }
        }
        throw new AssertionError("no library page in front");
    }

    /** The rows of a list: a picture as its id, another row as TYPE:data. */
    static List<String> rows(RecyclerView list) {
        PaintCategoryListAdapter adapter = (PaintCategoryListAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PaintCategoryListAdapter.ListItem item = adapter.getItemByPosition(i);
            rows.add(item.getData() instanceof PaintWorkItem ? ((PaintWorkItem) item.getData()).getItemId()
                    : item.getType() == PaintCategoryListAdapter.ItemType.TYPE_TITLE ? "TITLE:" + item.getData()
                    : item.getType().name());
        }
        return rows;
    }

    /** The picture ids of a list, in order. */
    static List<String> pictures(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (String row : rows(list)) {
            if (!row.startsWith("TITLE:") && !row.startsWith("TYPE_")) {
                ids.add(row);
            }
        }
        return ids;
    }

    /** Scrolls to the end as a finger would, so the list asks for its next page. */
    static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }
}
