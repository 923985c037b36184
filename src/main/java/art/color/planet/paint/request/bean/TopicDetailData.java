/*
 * Gson model for one topic: its id, a lang_pack map of strings, and an Algo block with up to three
 * variants v1, v2 and v3, each holding a thumbnail URL and a zip URL. Any variant absent from the
 * JSON stays null and must be checked before use.
 */
package art.color.planet.paint.request.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TopicDetailData {
    @SerializedName("id")
    public String id;
    /**
     * Decoded from a JSON object of string keys to string values.
     */
    @SerializedName("lang_pack")
    public Map<String, String> langPack;
    @SerializedName("algo")
    public Algo algo;

    @Override
    public String toString() {
        return "TopicDetailData{" +
                "id='" + id + '\'' +
                ", langPack=" + langPack +
                ", algo=" + algo +
                '}';
    }

    public static class Algo {
        @SerializedName("v1")
        public Url v1;
        @SerializedName("v2")
        public Url v2;
        @SerializedName("v3")
        public Url v3;

        @Override
        public String toString() {
            return "Algo{" +
                    "v1=" + v1 +
                    ", v2=" + v2 +
                    ", v3=" + v3 +
                    '}';
        }

        /**
         * The same shape serves all three variants.
         */
        public static class Url {
            @SerializedName("thumb_url")
            public String thumbUrl;
            @SerializedName("zip_url")
            public String zipUrl;

            @Override
            public String toString() {
                return "Url{" +
                        "thumbUrl='" + thumbUrl + '\'' +
                        ", zipUrl='" + zipUrl + '\'' +
                        '}';
            }
        }
    }

}
