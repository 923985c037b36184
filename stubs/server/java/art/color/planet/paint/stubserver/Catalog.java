// Stand-in for the app's backend (test and local-run server): the picture catalogue (library
// channels, banner list, daily pictures, recommendations, topics, editor's choice) and the
// answers computed from it.
package art.color.planet.paint.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * The sample catalogue is made at start-up from Scenes: every scene in colour schemes "a" and "b"
 * is a library picture, scheme "c" of six scenes makes up two topics, and the hand-written Sample
 * heads the Scenery channel. All answers are computed from this state and the request; content
 * URLs start with the base URL the request came in on.
 */
final class Catalog {

    static final String PIC_PATH = "/pgc/public/oil_painting/pic/v2/";
    static final String EDITOR_CHOICE_PATH = "/pgc/public/oil_painting/editor_choice/";
    static final String TOPIC_PATH = "/files/topic/";
    /**
     * Pictures per page of a channel and per page of the finish recommendations.
     */
    static final int PAGE = 6;
    static final int DAILY_PAGE = 3;

    static final class Item {
        final String id;
        final Artwork art;
        /**
         * The day the picture joined the library; pictures of the last two days are "new".
         */
        final LocalDate added;
        private byte[] zip;
        private byte[] thumb;

        Item(String id, Artwork art, LocalDate added) {
            this.id = id;
            this.art = art;
            this.added = added;
        }

        synchronized byte[] zip() {
            if (zip == null) {
                zip = art.itemZip(id);
            }
            return zip;
        }

        synchronized byte[] thumb() {
            if (thumb == null) {
                thumb = art.thumbnailJpeg(300);
            }
            return thumb;
        }
    }

    static final class Channel {
        final String id;
        final Map<String, Object> name;
        final List<String> itemIds;
        final int dataVersion;

        Channel(String id, Map<String, Object> name, List<String> itemIds, int dataVersion) {
            this.id = id;
            this.name = name;
            this.itemIds = itemIds;
            this.dataVersion = dataVersion;
        }
    }

    static final class Topic {
        final String id;
        /**
         * Publication order; the topic cursors are these numbers as text.
         */
        final int seq;
        final Map<String, Object> name;
        final Map<String, Object> description;
        final List<String> itemIds;
        final LocalDate closeTime;
        volatile boolean offline;
        /**
         * Downloads of the topic's detail file, sent as "hot".
         */
        final AtomicInteger downloads = new AtomicInteger();

        Topic(String id, int seq, Map<String, Object> name, Map<String, Object> description,
              List<String> itemIds, LocalDate closeTime) {
            this.id = id;
            this.seq = seq;
            this.name = name;
            this.description = description;
            this.itemIds = itemIds;
            this.closeTime = closeTime;
        }
    }

    /**
     * Titles of the topic pictures, by scene.
     */
    static final Map<String, Map<String, Object>> TITLES = Map.of(
            "fish", lang("Fish", "Ikan"), "boat", lang("Boat", "Perahu"), "sunrise", lang("Sunrise", "Matahari terbit"),
            "flower", lang("Flower", "Bunga"), "tree", lang("Tree", "Pohon"), "house", lang("House", "Rumah"));

    final LocalDate today;
    final Map<String, Item> items = new LinkedHashMap<>();
    /**
     * Library pictures, newest first (topic pictures are not in it).
     */
    final List<String> library = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final int channelListVersion = 1;
    final long headVersion = 1;
    final List<String> headItems = new ArrayList<>();
    final TreeMap<LocalDate, List<String>> daily = new TreeMap<>(Comparator.reverseOrder());
    final List<Topic> topics = new ArrayList<>();
    final Map<String, List<String>> editorChoice = new LinkedHashMap<>();
    /**
     * Version of the recommendation lists; a client holding another version starts over.
     */
    final int recommendVersion = 1;

    Catalog(LocalDate today) {
        this.today = today;
        int n = 0;
        for (String variant : new String[]{"a", "b"}) {
            for (Scenes.Scene scene : Scenes.ALL) {
                String id = "pic_" + scene.name + "_" + variant;
                // three pictures per day going back from today
                addItem(id, scene.draw(variant.charAt(0) - 'a'), today.minusDays(n / 3));
                library.add(id);
                n++;
            }
        }
        channels.add(new Channel("channel_new", lang("New", "Baru"), new ArrayList<>(library), 1));
        // The hand-written sample picture opens the Scenery channel; it is not a library picture.
        Item sample = new Item(Sample.ID, Sample.artwork(), today);
        sample.zip = Sample.zip();
        items.put(sample.id, sample);
        List<String> scenery = pick("hills", "sunrise", "mountain", "boat", "house");
        scenery.add(0, sample.id);
        channels.add(new Channel("channel_scenery", lang("Scenery", "Pemandangan"), scenery, 1));
        channels.add(new Channel("channel_nature", lang("Nature", "Alam"),
                pick("flower", "tree", "fish", "balloon"), 1));
        headItems.addAll(library.subList(0, 4));
        for (int day = 0; day < 5; day++) {
            List<String> ids = new ArrayList<>();
            // two pictures per day, newest day first, from the "b" pictures on
            ids.add(library.get((Scenes.ALL.length + 2 * day) % library.size()));
            ids.add(library.get((Scenes.ALL.length + 2 * day + 1) % library.size()));
            daily.put(today.minusDays(day), ids);
        }
        editorChoice.put("default", List.of("pic_flower_a", "pic_house_a", "pic_boat_a"));
        topics.add(topic("topic_sea", 1, lang("By the sea", "Di tepi laut"),
                lang("Boats, fish and a sunrise", "Perahu, ikan dan matahari terbit"), "fish", "boat", "sunrise"));
        topics.add(topic("topic_garden", 2, lang("Garden", "Taman"),
                lang("A flower, a tree and a house", "Bunga, pohon dan rumah"), "flower", "tree", "house"));
    }

    private void addItem(String id, Artwork art, LocalDate added) {
        items.put(id, new Item(id, art, added));
    }

    private List<String> pick(String... scenes) {
        List<String> ids = new ArrayList<>();
        for (String id : library) {
            for (String scene : scenes) {
                if (id.startsWith("pic_" + scene + "_")) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private Topic topic(String id, int seq, Map<String, Object> name, Map<String, Object> description, String... scenes) {
        List<String> ids = new ArrayList<>();
        for (String scene : scenes) {
            String itemId = id + "_" + scene;
            addItem(itemId, Scenes.byName(scene).draw(2), today);
            ids.add(itemId);
        }
        return new Topic(id, seq, name, description, ids, today.plusYears(1));
    }

    static Map<String, Object> lang(String en, String in) {
        return Json.obj("en", en, "in", in);
    }

    // ---- content URLs and items ----

    static String zipUrl(String base, String id) {
        return base + PIC_PATH + id + "/" + id + ".zip";
    }

    static String thumbUrl(String base, String id) {
        return base + PIC_PATH + id + "/thumb.jpg";
    }

    boolean isNew(Item item) {
        return !item.added.isBefore(today.minusDays(1));
    }

    Map<String, Object> paintItem(String base, String id) {
        Item item = items.get(id);
        return Json.obj("item_id", id, "url", zipUrl(base, id), "thumb_url", thumbUrl(base, id),
                "is_new", isNew(item) ? 1 : 0);
    }

    private List<Object> paintItems(String base, List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            out.add(paintItem(base, id));
        }
        return out;
    }

    // ---- v1/oilpt/channel/u1/list/get ----

    Map<String, Object> channelList(long clientVersion) {
        List<Object> list = new ArrayList<>();
        boolean update = clientVersion != channelListVersion;
        if (update) {
            for (Channel channel : channels) {
                list.add(Json.obj("channel_id", channel.id, "name", channel.name));
            }
        }
        return Json.obj("channel_version_code", channelListVersion, "is_update", update ? 1 : 0,
                "channels", list, "exceed_limit", false);
    }

    // ---- v1/oilpt/img_item/u3/get ----

    /**
     * cursor 0 asks for the newest page, any other cursor for the page starting there. A client
     * holding another data version gets the newest page with drop 1 (its list is replaced); a
     * client up to date asking for the newest page gets drop 0 and no items (nothing changed).
     */
    Map<String, Object> paintList(String base, String channelId, long clientVersion, long cursor) {
        Channel channel = channel(channelId);
        if (channel == null) {
            throw new ApiError(404, "Unknown channel_id " + channelId);
        }
        if (cursor < 0) {
            throw new ApiError(400, "Bad cursor " + cursor);
        }
        boolean stale = clientVersion != channel.dataVersion;
        List<String> page;
        int next;
        int drop;
        int newCount = 0;
        if (stale) {
            page = slice(channel.itemIds, 0, PAGE);
            next = page.size();
            drop = 1;
            for (String id : channel.itemIds) {
                if (isNew(items.get(id))) {
                    newCount++;
                }
            }
        } else if (cursor == 0) {
            page = new ArrayList<>();
            next = 0;
            drop = 0;
        } else {
            page = slice(channel.itemIds, (int) Math.min(cursor, Integer.MAX_VALUE), PAGE);
            next = (int) cursor + page.size();
            drop = 0;
        }
        return Json.obj("drop", drop, "new_item_count", newCount, "data_version_code", channel.dataVersion,
                "cursor", next, "items", paintItems(base, page));
    }

    private Channel channel(String id) {
        for (Channel channel : channels) {
            if (channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    // ---- v1/oilpt/img_item/u2/top_card ----

    Map<String, Object> topCard(String base, long clientVersion) {
        boolean update = clientVersion != headVersion;
        List<Object> categories = new ArrayList<>();
        if (update) {
            categories.add(Json.obj("category_name", "All", "data", paintItems(base, headItems)));
        }
        return Json.obj("algo_version", "v3", "version_code", headVersion, "is_update", update ? 1 : 0,
                "items", categories);
    }

    // ---- v1/oilpt/daily_img/u2/get ----

    /**
     * direction "new": the days after newest_date, or (no or unknown newest_date) the newest
     * DAILY_PAGE days with drop. direction "old": the DAILY_PAGE days before oldest_date. The
     * answer's newest and oldest dates span what the client holds afterwards.
     */
    Map<String, Object> dailyList(String base, String newestParam, String oldestParam, String direction) {
        LocalDate newest = date(newestParam);
        LocalDate oldest = date(oldestParam);
        List<LocalDate> days = new ArrayList<>(daily.keySet());
        days.removeIf(d -> d.isAfter(today));
        List<LocalDate> page = new ArrayList<>();
        boolean drop = false;
        boolean old = "old".equals(direction);
        if (newest == null || oldest == null || !daily.containsKey(newest) || !daily.containsKey(oldest)) {
            drop = true;
            page.addAll(slice(days, 0, DAILY_PAGE));
        } else if (old) {
            for (LocalDate d : days) {
                if (d.isBefore(oldest) && page.size() < DAILY_PAGE) {
                    page.add(d);
                }
            }
        } else {
            for (LocalDate d : days) {
                if (d.isAfter(newest)) {
                    page.add(d);
                }
            }
        }
        LocalDate newestOut = newest;
        LocalDate oldestOut = oldest;
        if (!page.isEmpty()) {
            if (drop || !old) {
                newestOut = page.get(0);
            }
            if (drop || old) {
                oldestOut = page.get(page.size() - 1);
            }
        }
        List<Object> data = new ArrayList<>();
        int count = 0;
        LocalDate latest = days.isEmpty() ? null : days.get(0);
        for (LocalDate d : page) {
            List<Object> dayItems = new ArrayList<>();
            for (String id : daily.get(d)) {
                Map<String, Object> item = paintItem(base, id);
                item.put("is_new", d.equals(latest) ? 1 : 0);
                dayItems.add(item);
                count++;
            }
            data.add(Json.obj("date", d.toString(), "items", dayItems));
        }
        return Json.obj("drop", drop, "newest_date", newestOut == null ? null : newestOut.toString(),
                "oldest_date", oldestOut == null ? null : oldestOut.toString(), "daily_data", data,
                "updated_count", old ? 0 : count);
    }

    // ---- v1/oilpt/daily_img/u1/notify ----

    /**
     * The pictures of the days after the given date (without a date: of the newest day).
     */
    Map<String, Object> dailyNotify(String base, String dateParam) {
        LocalDate since = date(dateParam);
        List<Object> images = new ArrayList<>();
        for (Map.Entry<LocalDate, List<String>> day : daily.entrySet()) {
            LocalDate d = day.getKey();
            if (d.isAfter(today)) {
                continue;
            }
            if (since == null ? images.isEmpty() : d.isAfter(since)) {
                for (String id : day.getValue()) {
                    images.add(paintItem(base, id));
                }
            }
            if (since == null) {
                break;
            }
        }
        return Json.obj("updated_count", images.size(), "today_images", images);
    }

    // ---- v1/oilpt/recommend/u1/for_you ----

    /**
     * The library in an order of the user's own (a hash of muid and picture id), count at a time
     * from the cursor. Cursor 0 or another version starts over with drop.
     */
    Map<String, Object> forYou(String base, String muid, String clientVersion, long cursor, int count, int segment) {
        List<String> pool = personalOrder(muid, "for_you", library);
        boolean restart = cursor <= 0 || !String.valueOf(recommendVersion).equals(clientVersion);
        int start = restart ? 0 : (int) Math.min(cursor, pool.size());
        if (count <= 0) {
            count = 30;
        }
        List<String> page = slice(pool, start, count);
        int next = start + page.size();
        String group = "segment_" + Math.floorMod(segment, 10);
        List<Object> list = new ArrayList<>();
        for (String id : page) {
            Map<String, Object> item = paintItem(base, id);
            item.put("recom_source", "for_you");
            item.put("recom_info", Json.obj("recom_source", "for_you", "recommend_stage", "shuffle",
                    "recommend_group", group, "recent_scored_item_count", 0));
            list.add(Json.obj("type", "img", "image_info", item));
        }
        return Json.obj("recommend", Json.obj("drop", restart, "recom_version_code", String.valueOf(recommendVersion),
                "cursor", next, "exceed_limit", next >= pool.size(), "recommend_stage", "shuffle",
                "recommend_group", group, "recent_scored_item_count", 0, "items", list));
    }

    // ---- v1/oilpt/recommend/u1/finish/expanding and /similarity ----

    Map<String, Object> expanding(String base, String muid, long clientVersion, int offset) {
        return recommendPage(base, personalOrder(muid, "expanding", library), clientVersion, offset);
    }

    /**
     * The library pictures other than the finished one, nearest palette first.
     */
    Map<String, Object> similar(String base, Artwork finished, String itemId, long clientVersion, int offset) {
        List<String> pool = new ArrayList<>(library);
        pool.remove(itemId);
        pool.sort(Comparator.comparingDouble((String id) -> finished.paletteDistance(items.get(id).art))
                .thenComparing(id -> id));
        return recommendPage(base, pool, clientVersion, offset);
    }

    private Map<String, Object> recommendPage(String base, List<String> pool, long clientVersion, int offset) {
        int start = clientVersion != recommendVersion || offset < 0 ? 0 : Math.min(offset, pool.size());
        List<String> page = slice(pool, start, PAGE);
        return Json.obj("version_code", recommendVersion, "offset", start + page.size(),
                "items", paintItems(base, page));
    }

    private static List<String> personalOrder(String muid, String list, List<String> ids) {
        List<String> out = new ArrayList<>(ids);
        String seed = (muid == null ? "" : muid) + "/" + list + "/";
        out.sort(Comparator.comparingLong((String id) -> UUID.nameUUIDFromBytes((seed + id).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits()).thenComparing(id -> id));
        return out;
    }

    // ---- topics ----

    private List<Topic> onlineTopics() {
        List<Topic> list = new ArrayList<>();
        for (Topic topic : topics) {
            if (!topic.offline) {
                list.add(topic);
            }
        }
        list.sort(Comparator.comparingInt((Topic t) -> t.seq).reversed());
        return list;
    }

    Topic topic(String id) {
        for (Topic topic : topics) {
            if (topic.id.equals(id)) {
                return topic;
            }
        }
        return null;
    }

    Map<String, Object> topicJson(String base, Topic topic) {
        List<Object> thumbs = new ArrayList<>();
        for (String id : topic.itemIds) {
            thumbs.add(thumbUrl(base, id));
        }
        return Json.obj("id", topic.id, "price", topic.itemIds.size() * 100, "close_time", topic.closeTime.toString(),
                "img_count", topic.itemIds.size(), "hot", topic.downloads.get(), "thumb_urls", thumbs,
                "lang_pack", Json.obj("name", topic.name, "description", topic.description),
                "imgs", base + TOPIC_PATH + topic.id + ".gz");
    }

    /**
     * Without a cursor, the newest page_size topics. With cursor {"new","old"}: direction "new"
     * gives up to page_size topics after "new" (nearest first, sent newest first), "old" the
     * page_size topics before "old".
     */
    Map<String, Object> topicList(String base, String direction, String cursorParam, long pageSize) {
        Map<String, Object> cursor = cursorParam == null ? Json.obj() : Json.parseObject(cursorParam);
        String newCursor = Json.str(cursor, "new");
        String oldCursor = Json.str(cursor, "old");
        int size = (int) Math.max(1, Math.min(pageSize, 999));
        List<Topic> online = onlineTopics();
        List<Topic> page = new ArrayList<>();
        if (newCursor == null || oldCursor == null) {
            page.addAll(slice(online, 0, size));
        } else if ("old".equals(direction)) {
            long old = number(oldCursor);
            for (Topic topic : online) {
                if (topic.seq < old && page.size() < size) {
                    page.add(topic);
                }
            }
        } else {
            long newest = number(newCursor);
            for (int i = online.size() - 1; i >= 0; i--) {
                if (online.get(i).seq > newest && page.size() < size) {
                    page.add(0, online.get(i));
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Topic topic : page) {
            list.add(topicJson(base, topic));
        }
        String nextNew = newCursor;
        String nextOld = oldCursor;
        if (!page.isEmpty()) {
            if (newCursor == null || !"old".equals(direction)) {
                nextNew = String.valueOf(page.get(0).seq);
            }
            if (oldCursor == null || "old".equals(direction)) {
                nextOld = String.valueOf(page.get(page.size() - 1).seq);
            }
        }
        return Json.obj("items", list, "next_cursor", Json.obj("new", nextNew == null ? "" : nextNew,
                "old", nextOld == null ? "" : nextOld));
    }

    /**
     * Event 1 (take the topic offline) for every offline topic.
     */
    Map<String, Object> topicEvents() {
        List<Object> events = new ArrayList<>();
        for (Topic topic : topics) {
            if (topic.offline) {
                events.add(Json.obj("event_name", "offline_topic", "event_id", 1, "topic_id", topic.id, "value", ""));
            }
        }
        return Json.obj("events", events);
    }

    /**
     * Whether a topic newer than the client's "new" cursor is online.
     */
    Map<String, Object> notifyUpdate(String topicCursorParam) {
        Map<String, Object> cursor = topicCursorParam == null ? Json.obj() : Json.parseObject(topicCursorParam);
        String newCursor = Json.str(cursor, "new");
        long newest = newCursor == null || newCursor.isEmpty() ? Long.MIN_VALUE : number(newCursor);
        boolean updated = false;
        for (Topic topic : onlineTopics()) {
            updated |= topic.seq > newest;
        }
        return Json.obj("updated", Json.obj("topic", updated));
    }

    /**
     * The topic detail file: gzip of the JSON list of the topic's pictures.
     */
    byte[] topicDetail(String base, Topic topic) {
        topic.downloads.incrementAndGet();
        List<Object> list = new ArrayList<>();
        for (String id : topic.itemIds) {
            String scene = id.substring(topic.id.length() + 1);
            Map<String, Object> urls = Json.obj("thumb_url", thumbUrl(base, id), "zip_url", zipUrl(base, id));
            list.add(Json.obj("id", id, "lang_pack", TITLES.getOrDefault(scene, lang(scene, scene)),
                    "algo", Json.obj("v3", urls)));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(Json.write(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Bare JSON list of the editor's choice pictures; null for an unknown list id.
     */
    String editorChoiceJson(String base, String listId) {
        List<String> ids = editorChoice.get(listId);
        return ids == null ? null : Json.write(paintItems(base, ids));
    }

    // ---- helpers ----

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad cursor " + text);
        }
    }

    private static LocalDate date(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Bad date " + text);
        }
    }

    private static <T> List<T> slice(List<T> list, int from, int count) {
        int start = Math.min(Math.max(from, 0), list.size());
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + count)));
    }
}
