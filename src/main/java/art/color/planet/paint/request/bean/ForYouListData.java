/*
 * Gson model for the recommendation feed: a RecommendData page holding typed entries, a cursor and
 * recommendation metadata. paintItems turns a page into a plain PaintItem list, keeping only "img"
 * entries that have an item id and attaching the page's group, stage and scored count plus each
 * item's own source. All classes implement Serializable so decoded pages can go through Java
 * serialization.
 */
package art.color.planet.paint.request.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForYouListData implements Serializable {

    @SerializedName("recommend")
    public RecommendData recommendData;

    public static class RecommendItemInfo implements Serializable {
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

    public static class RecommendData implements Serializable {
        @SerializedName("drop")
        public boolean drop;
        @SerializedName("recom_version_code")
        public String recomVersionCode;
        @SerializedName("cursor")
        public int cursor;
        @SerializedName("items")
        public List<RecommendItemInfo> items;
        /**
         * Decoded from the "exceed_limit" key.
         */
        @SerializedName("exceed_limit")
        public boolean didLoadAll;
        @SerializedName("recommend_stage")
        public String recommendStage;
        @SerializedName("recommend_group")
        public String recommendGroup;
        @SerializedName("recent_scored_item_count")
        public int recentScoredItemCount;

        /**
         * items must be non-null, since the loop does not check it. For entries typed "img" with
         * item id "a", "img" with an empty item id, and "x", only the item with id "a" is
         * returned.
         */
        public List<PaintItem> paintItems() {
            List<PaintItem> paintItemList = new ArrayList<>();
            for (RecommendItemInfo itemInfo: items) {
                // TextUtils.equals treats a null type as unequal to "img", so such entries are
                // skipped.
                if (TextUtils.equals(itemInfo.type, "img")) {
                    if (itemInfo.paintItem == null || TextUtils.isEmpty(itemInfo.paintItem.itemId)) {
                        continue;
                    }
                    // Each kept item gets a new PaintRecommendInfo, and the PaintItem held in this
                    // object is changed in place, so the decoded page also carries the info
                    // afterwards.
                    PaintRecommendInfo recommendInfo = new PaintRecommendInfo();
                    recommendInfo.recomendGroup = recommendGroup;
                    recommendInfo.recommendStage = recommendStage;
                    recommendInfo.recentScoredItemCount = recentScoredItemCount;
                    recommendInfo.recomSource = itemInfo.paintItem.recomSource;
                    itemInfo.paintItem.recomInfo = recommendInfo;
                    paintItemList.add(itemInfo.paintItem);
                }
            }
            return paintItemList;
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
}
