/*
 * Holds one saved-progress record, mapped by Gson from snake_case JSON keys onto public fields
 * through @SerializedName. It carries timestamps, device and platform strings, a record id, three
 * item counts and a nested Resource with two URLs. toString gives a one-line dump of every field,
 * with the nested resource printed through its own toString.
 */
package art.color.planet.paint.progress.data;

import com.google.gson.annotations.SerializedName;

public class ProgressData {
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("update_time")
    public long updateTime;
    @SerializedName("device_type")
    public String deviceType;
    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("platform")
    public String platform;
    @SerializedName("file_size")
    public String fileSize;
    /**
     * The JSON key "id" fills recordId, so the field name and the wire name differ.
     */
    @SerializedName("id")
    public String recordId;
    @SerializedName("profile_id")
    public String profileId;
    @SerializedName("my_art_count")
    public int myArtCount;
    @SerializedName("my_photo_count")
    public int myPhotoCount;
    @SerializedName("selection_count")
    public int selectionCount;
    @SerializedName("resource")
    public Resource resource;


    /**
     * The text starts with the label "GetProgressData" and prints recordId under the key "id",
     * matching the JSON name rather than the field name.
     */
    @Override
    public String toString() {
        return "GetProgressData{" +
                "createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", deviceType='" + deviceType + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", platform='" + platform + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", id='" + recordId + '\'' +
                ", profileId='" + profileId + '\'' +
                ", myArtCount=" + myArtCount +
                ", myPhotoCount=" + myPhotoCount +
                ", selectionCount=" + selectionCount +
                ", resource=" + resource +
                '}';
    }

    /**
     * Nested JSON object under "resource"; the field stays null when the key is absent from the
     * payload.
     */
    public static class Resource {
        @SerializedName("meta_data_url")
        public String metaDataUrl;
        @SerializedName("resource_url")
        public String resourceUrl;

        @Override
        public String toString() {
            return "Resource{" +
                    "metaDataUrl='" + metaDataUrl + '\'' +
                    ", resourceUrl='" + resourceUrl + '\'' +
                    '}';
        }
    }
}
