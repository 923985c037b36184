/*
 * Holds one page of topics parsed by Gson from a JSON response. Each SerializedName annotation
 * binds a field to its JSON key, so a field can be renamed safely but changing an annotation value
 * breaks parsing. The items array becomes Topic objects, each with an optional LanguagePack of
 * text maps, and next_cursor carries the new and old cursor strings. The toString methods nest
 * each child's output, so printing a page prints every topic.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TopicListData {

    @SerializedName("items")
    public List<Topic> topicList;

    /**
     * Null when the response has no next_cursor key, because Gson leaves absent fields at their
     * defaults.
     */
    @SerializedName("next_cursor")
    public NextCursor nextCursor;

    @Override
    public String toString() {
        return "TopicListData{" +
                "topicList=" + topicList +
                ", nextCursor=" + nextCursor +
                '}';
    }

    public static class Topic {

        @SerializedName("id")
        public String id;

        /**
         * Primitive int, so a missing price parses as 0 rather than null.
         */
        @SerializedName("price")
        public int price;

        @SerializedName("close_time")
        public String closeTime;

        @SerializedName("img_count")
        public int imageCount;

        @SerializedName("hot")
        public int hot;

        @SerializedName("thumb_urls")
        public List<String> thumbUrlList;

        @SerializedName("lang_pack")
        public LanguagePack languagePack;

        @Override
        public String toString() {
            return "Topic{" +
                    "id='" + id + '\'' +
                    ", price=" + price +
                    ", closeTime='" + closeTime + '\'' +
                    ", imageCount=" + imageCount +
                    ", hot=" + hot +
                    ", thumbUrlList=" + thumbUrlList +
                    ", languagePack=" + languagePack +
                    ", imgs='" + imgs + '\'' +
                    '}';
        }

        @SerializedName("imgs")
        public String imgs;

        public static class LanguagePack {
            /**
             * Both maps take their keys straight from the JSON object, so lookups must use the
             * server's key strings; either map is null when its key is absent.
             */
            @SerializedName("name")
            public Map<String, String> name;

            @SerializedName("description")
            public Map<String, String> description;

            @Override
            public String toString() {
                return "LanguagePack{" +
                        "name=" + name +
                        ", description=" + description +
                        '}';
            }
        }

    }

    public static class NextCursor {

        @SerializedName("new")
        public String newCursor;

        @SerializedName("old")
        public String oldCursor;

        @Override
        public String toString() {
            return "NextCursor{" +
                    "newCursor='" + newCursor + '\'' +
                    ", oldCursor='" + oldCursor + '\'' +
                    '}';
        }
    }
}
