// Stand-in for the app's backend (test and local-run server): users, their profiles, item
// totals and cloud backups.
package art.color.planet.paint.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Data belongs to an account: the Google or Facebook account a muid (device user id) is logged
 * in with, else the muid itself. Logging in on a second device therefore shows the same profile,
 * item totals and newest backup.
 */
final class Accounts {

    static final String AVATAR_PATH = "/files/avatar/";
    static final String PROGRESS_PATH = "/files/progress/";
    static final String[] ITEM_NAMES = {"money", "hint", "brush"};

    static final class Profile {
        String userName;
        String avatar;
    }

    static final class Record {
        String id;
        String profileId;
        long createTime;
        long updateTime;
        Map<String, Object> data;
        byte[] meta;
        byte[] resource;
    }

    private final Map<String, String> loggedIn = new HashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Map<String, Long>> totals = new HashMap<>();
    private final Map<String, Record> newestRecords = new HashMap<>();
    private final Map<String, Record> records = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int counter;

    private String account(String muid) {
        String account = loggedIn.get(muid);
        return account != null ? account : "muid:" + requireMuid(muid);
    }

    private static String requireMuid(String muid) {
        if (muid == null || muid.isEmpty()) {
            throw new ApiError(400, "muid is required");
        }
        return muid;
    }

    // ---- profile ----

    synchronized Map<String, Object> profile(String muid) {
        return profileJson(profiles.get(account(muid)));
    }

    private static Map<String, Object> profileJson(Profile profile) {
        Map<String, Object> out = Json.obj();
        if (profile != null) {
            if (profile.userName != null) {
                out.put("user_name", profile.userName);
            }
            if (profile.avatar != null) {
                out.put("avatar", profile.avatar);
            }
        }
        return out;
    }

    /**
     * user_name and avatar_url replace the stored values when present; an uploaded avatar file
     * is stored and served, and its URL becomes the avatar.
     */
    synchronized Map<String, Object> updateProfile(String base, Map<String, Object> body, byte[] avatarFile) {
        String account = account(Json.str(body, "muid"));
        Profile profile = profiles.computeIfAbsent(account, k -> new Profile());
        if (body.containsKey("user_name")) {
            profile.userName = Json.str(body, "user_name");
        }
        if (body.containsKey("avatar_url")) {
            profile.avatar = Json.str(body, "avatar_url");
        }
        if (avatarFile != null) {
            String name = "avatar_" + (++counter) + ".jpg";
            avatars.put(name, avatarFile);
            profile.avatar = base + AVATAR_PATH + name;
        }
        return profileJson(profile);
    }

    synchronized byte[] avatar(String name) {
        return avatars.get(name);
    }

    // ---- login ----

    /**
     * Links the muid to the account; a new account starts with the name and avatar the login
     * gives, else those of the muid's own profile.
     */
    synchronized Map<String, Object> login(String muid, String account, String name, String avatar) {
        requireMuid(muid);
        Profile own = profiles.get("muid:" + muid);
        Profile profile = profiles.get(account);
        if (profile == null) {
            profile = new Profile();
            profile.userName = name != null ? name : own != null ? own.userName : null;
            profile.avatar = avatar != null ? avatar : own != null ? own.avatar : null;
            profiles.put(account, profile);
        }
        loggedIn.put(muid, account);
        return profileJson(profile);
    }

    synchronized Map<String, Object> logout(String muid, String account) {
        requireMuid(muid);
        if (account.equals(loggedIn.get(muid))) {
            loggedIn.remove(muid);
        }
        return Json.obj();
    }

    synchronized Map<String, Object> deleteAccount(String muid) {
        String account = account(muid);
        profiles.remove(account);
        totals.remove(account);
        Record record = newestRecords.remove(account);
        if (record != null) {
            records.remove(record.id);
        }
        loggedIn.values().removeIf(account::equals);
        return Json.obj();
    }

    // ---- items ----

    synchronized Map<String, Object> items(String muid) {
        Map<String, Long> stored = totals.getOrDefault(account(muid), new HashMap<>());
        Map<String, Object> out = Json.obj();
        for (String name : ITEM_NAMES) {
            out.put(name, stored.getOrDefault(name, 0L));
        }
        return out;
    }

    /**
     * Each item carries the device's change (delta) and its count after it (result). A total
     * the server does not hold yet starts at result; a held total moves by delta.
     */
    synchronized Map<String, Object> uploadItems(String muid, Map<String, Object> items) {
        Map<String, Long> stored = totals.computeIfAbsent(account(muid), k -> new HashMap<>());
        for (String name : ITEM_NAMES) {
            Object value = items.get(name);
            if (!(value instanceof Map)) {
                continue;
            }
            Map<String, Object> item = Json.child(items, name);
            Long total = stored.get(name);
            stored.put(name, total == null ? Json.num(item, "result", 0) : total + Json.num(item, "delta", 0));
        }
        return items(muid);
    }

    // ---- cloud backup ----

    synchronized Map<String, Object> uploadProgress(Map<String, Object> data, byte[] meta, byte[] resource) {
        String account = account(Json.str(data, "muid"));
        Record previous = newestRecords.get(account);
        Record record = new Record();
        record.id = "record_" + (++counter);
        record.profileId = account;
        record.updateTime = System.currentTimeMillis() / 1000;
        record.createTime = previous != null ? previous.createTime : record.updateTime;
        record.data = data;
        record.meta = meta;
        record.resource = resource;
        if (previous != null) {
            records.remove(previous.id);
        }
        newestRecords.put(account, record);
        records.put(record.id, record);
        return Json.obj();
    }

    /**
     * The newest backup of the muid's account; without one, an empty record (no time, no size,
     * no files).
     */
    synchronized Map<String, Object> newestRecord(String base, String muid) {
        Record record = newestRecords.get(account(muid));
        if (record == null) {
            return Json.obj("id", "", "profile_id", "", "create_time", 0L, "update_time", 0L, "device_type", "",
                    "device_name", "", "platform", "", "file_size", "", "my_art_count", 0, "my_photo_count", 0,
                    "selection_count", 0, "resource", Json.obj("meta_data_url", "", "resource_url", ""));
        }
        Map<String, Object> d = record.data;
        long size = Json.num(d, "file_size", -1);
        String dir = base + PROGRESS_PATH + record.id + "/";
        return Json.obj("id", record.id, "profile_id", record.profileId, "create_time", record.createTime,
                "update_time", record.updateTime, "device_type", orEmpty(Json.str(d, "device_type")),
                "device_name", orEmpty(Json.str(d, "device_name")), "platform", orEmpty(Json.str(d, "platform")),
                "file_size", size >= 0 ? String.valueOf(size) : "",
                "my_art_count", Json.num(d, "my_art_count", 0), "my_photo_count", Json.num(d, "my_photo_count", 0),
                "selection_count", Json.num(d, "selection_count", 0),
                "resource", Json.obj("meta_data_url", record.meta != null ? dir + "meta_data.json" : "",
                        "resource_url", record.resource != null ? dir + "resource.zip" : ""));
    }

    synchronized byte[] resourceFile(String recordId) {
        Record record = records.get(recordId);
        return record == null ? null : record.resource;
    }

    /**
     * The uploaded meta data, with what a restore needs and the upload leaves out: a coloured
     * thumbnail URL for finished pictures the server knows, and the topic fields of each
     * selection.
     *
     * @param thumbOf  (base, item id) to the thumbnail URL, null for an unknown item
     * @param topicOf  (base, topic id) to the topic's JSON, null for an unknown topic
     */
    @SuppressWarnings("unchecked")
    synchronized byte[] metaFile(String base, String recordId, BiFunction<String, String, String> thumbOf,
                                 BiFunction<String, String, Map<String, Object>> topicOf) {
        Record record = records.get(recordId);
        if (record == null || record.meta == null) {
            return null;
        }
        Map<String, Object> meta = Json.parseObject(new String(record.meta, StandardCharsets.UTF_8));
        Map<String, Object> data = Json.child(meta, "data");
        List<Object> assets = new ArrayList<>();
        for (String key : new String[]{"my_art", "my_photo"}) {
            if (data.get(key) instanceof List) {
                assets.addAll((List<Object>) data.get(key));
            }
        }
        if (data.get("selection") instanceof List) {
            for (Object selection : (List<Object>) data.get("selection")) {
                if (!(selection instanceof Map)) {
                    continue;
                }
                Map<String, Object> topicEntry = (Map<String, Object>) selection;
                Map<String, Object> topic = topicOf.apply(base, Json.str(topicEntry, "id"));
                if (topic != null) {
                    for (Map.Entry<String, Object> field : topic.entrySet()) {
                        topicEntry.putIfAbsent(field.getKey(), field.getValue());
                    }
                }
                if (topicEntry.get("img_progress") instanceof List) {
                    assets.addAll((List<Object>) topicEntry.get("img_progress"));
                }
            }
        }
        for (Object asset : assets) {
            if (!(asset instanceof Map)) {
                continue;
            }
            Map<String, Object> entry = (Map<String, Object>) asset;
            if ("finished".equals(entry.get("status")) && entry.get("thumb_colored_url") == null) {
                String thumb = thumbOf.apply(base, Json.str(entry, "item_id"));
                if (thumb != null) {
                    entry.put("thumb_colored_url", thumb);
                }
            }
        }
        return Json.write(meta).getBytes(StandardCharsets.UTF_8);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
