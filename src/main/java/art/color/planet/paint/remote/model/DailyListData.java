/*
 * Models a daily feed response: top-level flags and date bounds, plus a list of per-date groups
 * that each carry the paint items for that date.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyListData {
    @SerializedName("drop")
    public boolean drop;

    @SerializedName("newest_date")
    public String newestDate;



    @SerializedName("oldest_date")
    public String oldestDate;

    @SerializedName("daily_data")
    public List<Data> dataList;

    /**
     * If the key is absent from the JSON, a Gson-parsed int stays 0 and a boolean stays false, so
     * a zero here can't be told apart from a missing key.
     */
    @SerializedName("updated_count")
    public int updatedCount;

    @Override
    public String toString() {
        return "DailyListData{" +
                "drop=" + drop +
                ", newestDate='" + newestDate + '\'' +
                ", oldestDate='" + oldestDate + '\'' +
                ", dataList=" + dataList +
                ", updatedCount=" + updatedCount +
                '}';
    }

    public static class Data {
        @SerializedName("date")
        public String date;



        @SerializedName("items")
        public List<PaintItem> items;

        @Override
        public String toString() {
            return "Data{" +
                    "date='" + date + '\'' +
                    ", items=" + items +
                    '}';
        }
    }
}
