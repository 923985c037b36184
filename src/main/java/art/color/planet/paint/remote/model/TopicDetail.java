/*
 * Details of one topic: an id, a string-keyed language pack map, and an Algo block offering up to
 * three url pairs under the keys v1, v2 and v3.
 */
package art.color.planet.paint.remote.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TopicDetail {

    @SerializedName("id")
    public String id;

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

    /**
     * Each of the three versions is independent; a key missing from the JSON leaves its Url null,
     * so callers must check the one they pick.
     */
    public static class Algo {
        @SerializedName("v1")
        public Url versionOne;

        @SerializedName("v2")
        public Url versionTwo;

        @SerializedName("v3")
        public Url versionThree;

        @Override
        public String toString() {
            return "Algo{" +
                    "v1=" + versionOne +
                    ", v2=" + versionTwo +
                    ", v3=" + versionThree +
                    '}';
        }

        /**
         * A thumbnail url and a zip url as plain strings.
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
