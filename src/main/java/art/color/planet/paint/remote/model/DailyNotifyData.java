/*
 * Holds a count and a list of today's paint items from one JSON response; a missing today_images
 * key leaves the list null rather than empty.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyNotifyData {
    @SerializedName("updated_count")
    public int updatedCount;

    @SerializedName("today_images")
    public List<PaintItem> todayImages;

    @Override
    public String toString() {
        return "DailyNotifyData{" +
                "updatedCount=" + updatedCount +
                ", todayImages=" + todayImages +
                '}';
    }
}
