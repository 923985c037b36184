/*
 * Counts of money, hints and brushes, read into private fields that Gson sets by reflection and
 * exposed through getters.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

public class UserItems {

    /**
     * A boxed Integer, so a missing key gives null from its getter, and unboxing that null to int
     * throws.
     */
    @SerializedName("money")
    private Integer money;

    @SerializedName("hint")
    private Integer hint;

    @SerializedName("brush")
    private Integer brush;

    public Integer getBrush() {
        return brush;
    }

    public Integer getHint() {
        return hint;
    }

    public Integer getMoney() {
        return money;
    }

    @Override
    public String toString() {
        return "UserItemsData{" +
                "money=" + money +
                ", hint=" + hint +
                ", brush=" + brush +
                '}';
    }
}
