/*
 * Room type converters that store structured values in text columns and read them back. Paint item
 * lists, channel data and recommendation info go through Gson JSON; string maps go through
 * org.json; string lists are joined with a comma. Each writer has a matching reader, but they
 * handle null and empty values differently. An empty paint list and a null recommendation are both
 * stored as "" and read back as null. An empty string list round-trips as an empty list. Some
 * readers swallow parse errors and return null or an empty map, while others let Gson's exception
 * propagate.
 */
package art.color.planet.paint.db.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import art.color.planet.paint.request.bean.PaintChannelItemData;
import art.color.planet.paint.request.bean.PaintItem;
import art.color.planet.paint.request.bean.PaintRecommendInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 【Room类型转换器】
 */
public class DateConverter {

    /**
     * Elements must not contain this character, or they split on reading: ["a,b"] is stored as
     * "a,b" and read back as ["a","b"].
     */
    private static final char ID_SEPARATOR = ',';

    @TypeConverter
    public static String paintItemsToString(List<PaintItem> value) {
        // Both null and empty lists become "", which toPaintItemList turns back into null, not an
        // empty list.
        if (value != null && !value.isEmpty()) {
            Gson gson = new Gson();
            return gson.toJson(value);
        } else {
            return "";
        }
    }

    /**
     * 用逗号分割的String转为List<String>
     */
    @TypeConverter
    public static List<String> toList(String value) {
        if (value == null) {
            return new ArrayList<>();
        } else {
            // The first pass counts separators to size the list: "a,b,c" has 2, so 3 elements.
            int size = 0;
            for (char c : value.toCharArray()) {
                if (c == ID_SEPARATOR)
                    size++;
            }

            if (size > 0) {
                size++;
                List<String> list = new ArrayList<>(size);
                StringBuilder sb = new StringBuilder();
                // The second pass splits on each separator. Adjacent or trailing separators give
                // empty strings: "a,,b" becomes ["a","","b"], and "a," becomes ["a",""].
                for (char c : value.toCharArray()) {
                    if (c == ID_SEPARATOR) {
                        String result = sb.toString();
                        list.add(result);
                        sb = new StringBuilder();
                    } else {
                        sb.append(c);
                    }
                }
                String s = sb.toString();
                list.add(s);
                return list;
            } else {
                // Without a separator, a non-empty value is the single element and "" gives an
                // empty list.
                if (value.length() > 0) {
                    List<String> list = new ArrayList<>();
                    list.add(value);
                    return list;
                } else {
                    return new ArrayList<>();
                }
            }
        }
    }

    @TypeConverter
    public static Map<String, String> toMap(String value) {
        Map<String, String> out = new HashMap<>();
        try {
            if (value != null) {
                final JSONObject jsonObject = new JSONObject(value);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    // optString turns non-string values, including nested objects, into their text
                    // form. Malformed JSON fails in the constructor, so the result is an empty
                    // map.
                    final String valObj = jsonObject.optString(key);
                    out.put(key, valObj);
                }
            }
        } catch (Exception ignore) {

        }
        return out;
    }

    @TypeConverter
    public static PaintChannelItemData toPaintChannelItemData(String value) {
        Gson gson = new Gson();
        // No empty check here; Gson returns null for null or empty text, while malformed JSON
        // throws.
        return gson.fromJson(value, PaintChannelItemData.class);
    }

    @TypeConverter
    public static List<PaintItem> toPaintItemList(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        Gson gson = new Gson();
        try {
            // The anonymous TypeToken keeps the PaintItem element type, which a plain List class
            // would lose. Any parse error gives null.
            return gson.fromJson(value, new TypeToken<List<PaintItem>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @TypeConverter
    public static PaintRecommendInfo toRecommendInfo(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Gson gson = new Gson();
        // Unlike the paint list reader, parse errors are not caught here.
        return gson.fromJson(value, PaintRecommendInfo.class);
    }

    /**
     * List<String>转为用逗号分割的String
     */
    @TypeConverter
    public static String toString(List<String> value) {
        if (value != null && value.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.size(); i++) {
                String id = value.get(i);
                sb.append(id);
                // The separator goes only between elements: ["a","b"] becomes "a,b". A null
                // element is written as the text "null".
                if (i < value.size() - 1)
                    sb.append(ID_SEPARATOR);
            }
            return sb.toString();
        } else
            return "";
    }

    @TypeConverter
    public static String toString(Map<String, String> value) {
        JSONObject jsonObject = new JSONObject(value);
        return jsonObject.toString();
    }

    @TypeConverter
    public static String toString(PaintChannelItemData value) {
        Gson gson = new Gson();
        // Gson writes a null value as the text "null".
        return gson.toJson(value);
    }

    @TypeConverter
    public static String toString(PaintRecommendInfo value) {
        // Null is stored as "", which toRecommendInfo reads back as null.
        if (value == null) {
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(value);
    }
}
