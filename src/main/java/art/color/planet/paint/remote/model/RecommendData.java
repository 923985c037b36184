/*
 * Parses a recommendation feed: the response wraps a ForYouListData whose items are typed entries,
 * each possibly holding a PaintItem. collectImageItems walks those entries, keeps image entries
 * that have an item id, and stamps each kept PaintItem with a PaintRecommendInfo. That info is
 * built from the list-level stage, group and scored count plus the item's own source. Every class
 * here is Serializable, so a parsed feed can be serialized whole.
 */
package art.color.planet.paint.remote.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendData implements Serializable {

    @SerializedName("recommend")
    public ForYouListData recommend;

    public static class ForYouListData implements Serializable {
        @SerializedName("drop")
        public boolean drop;
        @SerializedName("recom_version_code")
        public String recomVersionCode;
        @SerializedName("cursor")
        public int cursor;
        @SerializedName("items")
        public List<RecommendItem> items;
        @SerializedName("exceed_limit")
        public boolean didLoadAll;
        @SerializedName("recommend_stage")
        public String recommendStage;
        @SerializedName("recommend_group")
        public String recommendGroup;
        @SerializedName("recent_scored_item_count")
        public int recentScoredItemCount;

        // Keeps only image items with an id and tags each with the list's recommendation info
        public List<PaintItem> collectImageItems() {
            // The result holds the same PaintItem objects as the feed, not copies, so a later
            // change to either shows in both.
            List<PaintItem> itemList = new ArrayList<>();
            // items must be non-null here; a response without an items key leaves it null and this
            // loop throws NullPointerException.
            for (RecommendItem recommendItem : items) {
                // TextUtils.equals is null-safe, so an entry with no type is skipped rather than
                // failing.
                if (TextUtils.equals(recommendItem.type, "img")) {
                    PaintItem paintItem = recommendItem.paintItem;
                    // Example: the entries img with id a, img with an empty id, and a non-img
                    // entry yield a one-item list holding item a.
                    if (paintItem != null && !TextUtils.isEmpty(paintItem.itemId)) {
                        PaintRecommendInfo paintRecommendInfo = new PaintRecommendInfo();
                        paintRecommendInfo.recommendGroup = recommendGroup;
                        paintRecommendInfo.recommendStage = recommendStage;
                        paintRecommendInfo.recentScoredItemCount = recentScoredItemCount;
                        paintRecommendInfo.recomSource = recommendItem.paintItem.recomSource;
                        // Replaces any recom_info that came in the JSON for this item.
                        recommendItem.paintItem.recomInfo = paintRecommendInfo;
                        itemList.add(recommendItem.paintItem);
                    }
                }
            }
            return itemList;
        }

        @Override
        public String toString() {
            return "ForYouListData{" +
                    "drop=" + drop +
                    ", recomVersionCode='" + recomVersionCode + '\'' +
                    ", cursor=" + cursor +
                    ", items=" + items +
                    ", didLoadAll=" + didLoadAll +
                    ", recommendStage='" + recommendStage + '\'' +
                    ", recommendGroup='" + recommendGroup + '\'' +
                    ", recentScoredItemCount=" + recentScoredItemCount +
                    '}';
        }
    }

    public static class RecommendItem implements Serializable {
        @SerializedName("type")
        public String type;
        @SerializedName("image_info")
        public PaintItem paintItem;

        @Override
        public String toString() {
            return "RecommendItemInfo{" +
                    "type='" + type + '\'' +
                    ", paintItem=" + paintItem +
                    '}';
        }
    }
}
