/*
 * Converts between Room column values and the app's model objects. Paint item lists and the
 * channel and recommendation objects go to and from JSON text through Gson. String lists go to and
 * from comma-joined text, and string maps go to and from JSON objects through org.json. Each
 * writer has a matching reader that the DAO bindings call when binding and reading rows. Empty or
 * null input is written as an empty string and read back as null or an empty collection, so some
 * pairs do not round-trip exactly.
 */
package art.color.planet.paint.db.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import art.color.planet.paint.remote.model.PaintChannelItem;
import art.color.planet.paint.remote.model.PaintItem;
import art.color.planet.paint.remote.model.PaintRecommendInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Converters {

    @TypeConverter
    public static String itemsToJson(List<PaintItem> items) {
        // An empty or null list is stored as "", and jsonToItems reads that back as null rather
        // than an empty list.
        return (items != null && !items.isEmpty()) ? new Gson().toJson(items) : "";
    }

    @TypeConverter
    public static List<String> stringToList(String data) {
        if (data == null) {
            return new ArrayList<>();
        }

        // Commas are counted first so that text with none skips the splitting loop and the list
        // can be sized once: "a,,b" has 2 commas and gets a capacity of 3.
        int splitCount = 0;
        char[] charArray = data.toCharArray();
        for (char c : charArray) {
            if (c == ',') {
                splitCount++;
            }
        }

        if (splitCount > 0) {
            List<String> result = new ArrayList<>(splitCount + 1);
            StringBuilder temp = new StringBuilder();
            for (char c : data.toCharArray()) {
                if (c == ',') {
                    result.add(temp.toString());
                    temp = new StringBuilder();
                } else {
                    temp.append(c);
                }
            }
            // The text after the last comma is always added, so a trailing comma gives an empty
            // last element: "a," becomes ["a", ""].
            result.add(temp.toString());
            return result;
        }
        // With no commas, "" gives an empty list and "x" gives ["x"].
        if (data.length() > 0) {
            List<String> list = new ArrayList<>();
            list.add(data);
            return list;
        }
        return new ArrayList<>();
    }

    @TypeConverter
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        // Any exception from parsing, such as malformed or null input, is caught, so the caller
        // gets an empty map instead of an error.
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // optString turns a non-string value into its text, so {"n":1} stores "1".
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {

        }
        return map;
    }

    @TypeConverter
    public static PaintChannelItem jsonToChannelData(String json) {
        return new Gson().fromJson(json, PaintChannelItem.class);
    }

    @TypeConverter
    public static List<PaintItem> jsonToItems(String json) {
        // Empty or null text means no list was stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<PaintItem> items;
        try {
            items = new Gson().fromJson(json, new TypeToken<List<PaintItem>>() {
            }.getType());
        } catch (Exception e) {
            // Malformed JSON reads as null, the same as an empty column.
            items = null;
        }
        return items;
    }

    @TypeConverter
    public static PaintRecommendInfo jsonToCursorInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, PaintRecommendInfo.class);
    }

    @TypeConverter
    public static String channelDataToJson(PaintChannelItem data) {
        // Gson writes a null object as the text "null", and jsonToChannelData reads that back as
        // null.
        return new Gson().toJson(data);
    }

    @TypeConverter
    public static String cursorInfoToJson(PaintRecommendInfo cursorInfo) {
        return cursorInfo != null ? new Gson().toJson(cursorInfo) : "";
    }

    @TypeConverter
    public static String joinCommaList(List<String> list) {
        // Elements are joined with commas and no escaping, so an element that contains a comma
        // comes back from stringToList as two elements. A null or empty list gives "".
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i < list.size() - 1) {
                    sb.append(',');
                }
            }
            return sb.toString();
        }
        return "";
    }

    @TypeConverter
    public static String mapToJson(Map<String, String> extraInfo) {
        return new JSONObject(extraInfo).toString();
    }
}
