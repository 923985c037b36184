/*
 * Pairs a JSON-mapped category record, a name plus its list of paint items, with a fixed lookup
 * from category name strings to Android string resource ids, so a category name can be turned into
 * displayable text.
 */
package art.color.planet.paint.remote.model;

import art.color.planet.oil.paint.canvas.number.free.R;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryData {

    /**
     * The static block below fills this once with ten entries. Keys are case-sensitive, and get
     * returns null for an unknown name, which throws NullPointerException if unboxed to int.
     */
    public static final Map<String, Integer> categoryIds = new HashMap<>();

    static {
        categoryIds.put("All", R.string.gvessel_mainpage_category_all);
        categoryIds.put("Animals", R.string.gvessel_mainpage_category_animals);
        categoryIds.put("Flowers", R.string.gvessel_mainpage_category_flowers);
        categoryIds.put("Scenery", R.string.gvessel_mainpage_category_scenery);
        categoryIds.put("People", R.string.gvessel_mainpage_category_people);
        categoryIds.put("Food", R.string.gvessel_mainpage_category_food);
        categoryIds.put("Holidays", R.string.gvessel_mainpage_category_holidays);
        categoryIds.put("Buildings", R.string.gvessel_mainpage_category_buildings);
        categoryIds.put("Transportation", R.string.gvessel_mainpage_category_transportation);
        categoryIds.put("Fantasy", R.string.gvessel_mainpage_category_fantasy);
    }


    @SerializedName("category_name")
    public String categoryName;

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
