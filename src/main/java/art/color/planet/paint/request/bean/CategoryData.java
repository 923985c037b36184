/*
 * Holds one category of paint items as Gson decodes it from a "category_name" and "data" pair, and
 * keeps a static table from ten known category keys to string resource ids for their labels. The
 * table is filled once when the class loads and is shared by all callers; a key not among the ten
 * has no entry, so a lookup returns null.
 */
package art.color.planet.paint.request.bean;

import art.color.planet.paint.R;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryData {
    /**
     * These strings are the map keys, so a lookup hits only on an exact, case-sensitive match such
     * as "Animals", not "animals".
     */
    public static final String CATEGORY_KEY_ALL = "All";
    public static final String CATEGORY_KEY_ANIMALS = "Animals";
    public static final String CATEGORY_KEY_FLOWERS = "Flowers";
    public static final String CATEGORY_KEY_SCENERY = "Scenery";
    public static final String CATEGORY_KEY_PEOPLE = "People";
    public static final String CATEGORY_KEY_FOOD = "Food";
    public static final String CATEGORY_KEY_HOLIDAYS = "Holidays";
    public static final String CATEGORY_KEY_BUILDINGS = "Buildings";
    public static final String CATEGORY_KEY_TRANSPORTATION = "Transportation";
    public static final String CATEGORY_KEY_FANTASY = "Fantasy";
    /**
     * A plain mutable HashMap, so a put from anywhere changes it for every caller.
     */
    public static final Map<String, Integer> CATEGORY_NAME_ID_MAP =
            new HashMap<>();
    static {
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_ALL, R.string.gvessel_mainpage_category_all);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_ANIMALS, R.string.gvessel_mainpage_category_animals);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_FLOWERS, R.string.gvessel_mainpage_category_flowers);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_SCENERY, R.string.gvessel_mainpage_category_scenery);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_PEOPLE, R.string.gvessel_mainpage_category_people);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_FOOD, R.string.gvessel_mainpage_category_food);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_HOLIDAYS, R.string.gvessel_mainpage_category_holidays);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_BUILDINGS, R.string.gvessel_mainpage_category_buildings);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_TRANSPORTATION, R.string.gvessel_mainpage_category_transportation);
        CATEGORY_NAME_ID_MAP.put(CATEGORY_KEY_FANTASY, R.string.gvessel_mainpage_category_fantasy);
    }

    /**
     * Stays null if the JSON lacks "category_name".
     */
    @SerializedName("category_name")
    public String categoryName;
    /**
     * The JSON key is "data", not "items".
     */
    @SerializedName("data")
    public List<PaintItem> paintList;

    @Override
    public String toString() {
        return "CategoryData{" +
                "categoryName='" + categoryName + '\'' +
                ", paintList=" + paintList +
                '}';
    }
}
