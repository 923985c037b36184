/*
 * Holds item counts parsed by Gson from the money, hint and brush keys, readable only through the
 * getters.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

public class UserItemsData {

    /**
     * Boxed Integer, so each getter returns null when its key is missing, and unboxing that null
     * into an int throws NullPointerException.
     */
    @SerializedName(value = "money")
    private Integer money;

    @SerializedName(value = "hint")
    private Integer hint;

    @SerializedName(value = "brush")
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
