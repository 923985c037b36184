/*
 * A page of topics plus a cursor pair for paging: next_cursor holds separate new and old cursor
 * strings. Each Topic carries a price, counts, a close time string, thumbnail urls, an imgs
 * string, and a language pack of string-keyed name and description maps.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TopicList {

    @SerializedName("items")
    public List<Topic> topicList;

    @SerializedName("next_cursor")
    public NextCursor nextCursor;

    @Override
    public String toString() {
        return "TopicListData{" +
                "topicList=" + topicList +
                ", nextCursor=" + nextCursor +
                '}';
    }

    public static class NextCursor {

        /**
         * new is a Java keyword, so the JSON key new is mapped onto newCursor.
         */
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

    public static class Topic {

        @SerializedName("id")
        public String id;

        @SerializedName("price")
        public int price;

        /**
         * Kept as the raw string from the JSON; nothing here parses it into a time.
         */
        @SerializedName("close_time")
        public String closeTime;

        @SerializedName("img_count")
        public int imageCount;

        @SerializedName("hot")
        public int hot;

        /**
         * A missing thumb_urls key leaves this null, not an empty list.
         */
        @SerializedName("thumb_urls")
        public List<String> thumbUrlList;

        @SerializedName("lang_pack")
        public LanguagePack languagePack;

        /**
         * Stored as a single string, separate from imageCount; nothing in this class parses it.
         */
        @SerializedName("imgs")
        public String imgs;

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

        public static class LanguagePack {

            /**
             * Both maps are read as they are from the JSON; a lookup for an absent key returns
             * null.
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
}
