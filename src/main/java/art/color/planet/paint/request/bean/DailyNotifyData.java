/*
 * Gson model for a daily notification response, carrying an updated count and today's images as
 * paint items; a missing count decodes as 0 and a missing list as null.
 */
package art.color.planet.paint.request.bean;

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
