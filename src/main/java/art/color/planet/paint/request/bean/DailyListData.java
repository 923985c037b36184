/*
 * Gson model for a daily list response: a drop flag, the newest and oldest dates covered, an
 * updated count, and the items grouped per date in Data entries. Each Data pairs a date string
 * with the paint items for that date.
 */
package art.color.planet.paint.request.bean;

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

    /**
     * One day's group; the list order is whatever the JSON array holds.
     */
    public static class Data{
    	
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
