/*
 * Recommendation details attached to a paint item; RecommendData.ForYouListData.collectImageItems
 * builds one per kept image item, copying the list-level stage, group and count and the item's own
 * source.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because PaintItem, which holds one in recomInfo, is Serializable too.
 */
public class PaintRecommendInfo implements Serializable {
    @SerializedName("recom_source")
    public String recomSource;
    @SerializedName("recommend_stage")
    public String recommendStage;
    @SerializedName("recommend_group")
    public String recommendGroup;
    @SerializedName("recent_scored_item_count")
    public int recentScoredItemCount;

    @Override
    public String toString() {
        return "PaintRecommendInfo{" +
                "recomSource='" + recomSource + '\'' +
                ", recommendStage='" + recommendStage + '\'' +
                ", recomendGroup='" + recommendGroup + '\'' +
                ", recentScoredItemCount=" + recentScoredItemCount +
                '}';
    }
}
